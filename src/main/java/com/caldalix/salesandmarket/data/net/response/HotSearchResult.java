/*
 * Reads hot search terms as a plain list of strings under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import java.util.List;

public class HotSearchResult extends BaseResult {
    public List<String> data;
}
