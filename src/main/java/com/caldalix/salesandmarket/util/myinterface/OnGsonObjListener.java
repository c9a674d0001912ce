/*
 * Callback receiving a parsed BaseResult rather than raw JSON; ApiUtil.getPhoneId takes one.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.net.response.BaseResult;

public interface OnGsonObjListener {
    void onGson(BaseResult baseResult);
}
