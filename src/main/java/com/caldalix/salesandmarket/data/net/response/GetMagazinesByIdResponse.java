/*
 * Reads a reply whose data is a list of magazine models.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MagazinesByIdModel;

import java.util.List;

public class GetMagazinesByIdResponse extends BaseResult {
    public List<MagazinesByIdModel> data;
}
