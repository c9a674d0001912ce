/*
 * Reads a reply whose data object holds a payment log id as text, not a number.
 */
package com.caldalix.salesandmarket.data.net.response;

public class AskResult extends BaseResult {
    //    "data": {
//        "payLogId": "405"
//    }
    public Data data = new Data();

    public static class Data {
        public String payLogId;
    }
}
