/*
 * Response holder whose data field is a plain list of strings, added to BaseResult.
 */
package com.caldalix.salesandmarket.data.net.response;

import java.util.List;

public class YearResult extends BaseResult {

    public List<String> data;
}
