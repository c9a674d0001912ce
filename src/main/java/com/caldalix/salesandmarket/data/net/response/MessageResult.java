/*
 * Reads message models under data with a total page count for paging.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MessageModel;

import java.util.List;

public class MessageResult extends BaseResult {

    public int totalPage;
    public List<MessageModel> data;

}
