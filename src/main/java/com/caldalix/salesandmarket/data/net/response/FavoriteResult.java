/*
 * Reads a page of favorite models with total page count and current page number.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.FavoriteModel;

import java.util.List;

public class FavoriteResult  extends BaseResult{
    public int totalPage;
    public int pageNow;
    public List<FavoriteModel> data;

}
