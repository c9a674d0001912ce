/*
 * Single-method callback delivering a UserInfoModel to its implementer.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.net.model.UserInfoModel;

public interface GetUserInfo {
    void getUserInfo(UserInfoModel userInfoModel);
}
