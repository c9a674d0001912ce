/*
 * Single-method callback delivering a UserInfoModel2, the counterpart of GetUserInfo.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;

public interface GetUserInfo2 {
    void getUserInfo(UserInfoModel2 userInfoModel2);
}
