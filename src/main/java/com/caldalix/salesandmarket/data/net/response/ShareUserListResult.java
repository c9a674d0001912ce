/*
 * Response holder whose data field carries a list of ShareUserListModel entries on top of
 * BaseResult.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ShareUserListModel;

import java.util.List;

public class ShareUserListResult extends BaseResult {

    public List<ShareUserListModel> data;
}
