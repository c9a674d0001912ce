package com.caldalix.salesandmarket.data.net.response;

//{
//        "result": true,
//        "msg": "操作成功",
//        "data": "01acf1ffae34436c89454bd5055f471c"
//        }
public class DonateResult extends BaseResult {
    /**
     * The key is paylogId with a lowercase l, unlike payLogId elsewhere, so keep this spelling.
     */
    public String paylogId;
}
