/*
 * Response holder carrying one UserInfoModel in data on top of BaseResult.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.UserInfoModel;

public class UserInfoResult extends BaseResult {

    public UserInfoModel data;
}
