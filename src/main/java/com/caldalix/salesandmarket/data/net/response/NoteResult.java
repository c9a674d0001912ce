/*
 * Reads a page of note models with total page count and current page.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.NoteModel;

import java.util.List;

public class NoteResult extends BaseResult {
    public int totalPage;
    public int pageNow;
    public List<NoteModel> data;

}
