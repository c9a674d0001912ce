/*
 * Reads a reply carrying a list of banner models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.BannerModel;

import java.util.List;

public class BannerResult extends BaseResult {

    public List<BannerModel> data;

}
