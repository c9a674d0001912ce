package com.caldalix.salesandmarket.data.net.response;

public class AskResult extends BaseResult {
    //    "data": {
//        "payLogId": "405"
//    }
    public String payLogId;
}
