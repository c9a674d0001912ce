package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PayResultModelWrapper;

//{
//        "result": true,
//        "data": {
//        "out_trade_no": "logired1456910404248",
//        "WIDtotal_fee": "0.01",
//        "WIDsubject": "dasdsffggf",
//        "WIDbody": "dasdsffggf"
//        },
//        "msg": "提交成功"
//        }
public class PayResult extends BaseResult {
    /**
     * Payment fields are strings, amounts included, for example "0.01" for WIDtotal_fee.
     */
    public PayResultModelWrapper data;
}
