package com.caldalix.salesandmarket.util.constant;

import java.util.Map;

/**
 * The result map that the Alipay SDK's PayTask.payV2 returns. resultStatus "9000" means paid.
 */
public class Pay2Result {

    private String resultStatus;
    private String result;

    public Pay2Result(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
