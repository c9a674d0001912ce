package com.caldalix.salesandmarket.data.net.response;

import com.google.gson.annotations.SerializedName;

//{
//        "result": true,
//        "msg": "操作成功",
//        "data": "01acf1ffae34436c89454bd5055f471c"
//        }
public class DonateResult extends BaseResult {
    /**
     * The payment id arrives as data, as in the sample reply.
     */
    @SerializedName("data")
    public String paylogId;
}
