/*
 * Reads one page of comment models with current and total page numbers for paging.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.Comment1Model;

import java.util.List;

public class CommentResult extends BaseResult {
    public int currentPage;
    public int totalPage;
    public List<Comment1Model> data;
}
