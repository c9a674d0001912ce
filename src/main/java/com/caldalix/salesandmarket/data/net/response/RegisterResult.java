/*
 * Reads the reply's data value into userId, kept as text.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.google.gson.annotations.SerializedName;

public class RegisterResult extends BaseResult {
    @SerializedName("data")
    public String userId;
}
