package com.caldalix.salesandmarket;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Tests only: the Alipay stand-in answers unpaid. A test run with
 * {@code @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")} that sets
 * {@link #paid} gets a paid answer instead, to follow the app's success path.
 */
@Implements(PayTask.class)
public class PaidAlipay {

    static volatile boolean paid;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "处理成功" : "用户取消");
        return result;
    }
}
