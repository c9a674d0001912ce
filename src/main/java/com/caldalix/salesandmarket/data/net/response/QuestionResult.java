/*
 * Reads a page of question models with total pages, overall count, current page and a count for
 * this page.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.QuestionModel;

import java.util.List;

public class QuestionResult extends BaseResult {
    public int totalPage;
    public int totalCount;
    public int currentPage;
    public int count;//this webpage total data count
    public List<QuestionModel> data;
}
