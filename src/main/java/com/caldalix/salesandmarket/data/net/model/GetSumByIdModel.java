/*
 * Pairs an introduction string with a list of SumModel entries.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class GetSumByIdModel {
    public String introduce;
    public List<SumModel> list;
}
