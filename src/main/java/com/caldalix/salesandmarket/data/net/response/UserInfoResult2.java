/*
 * Response holder shaped like UserInfoResult, but its data field is typed to UserInfoModel2.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;

public class UserInfoResult2 extends BaseResult {

    public UserInfoModel2 data;

}
