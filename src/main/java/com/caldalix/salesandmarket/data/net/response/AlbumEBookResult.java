/*
 * Reads a reply carrying a list of album e-book models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.AlbumEBookModel;

import java.util.List;

public class AlbumEBookResult extends BaseResult {

    public List<AlbumEBookModel> data;
}
