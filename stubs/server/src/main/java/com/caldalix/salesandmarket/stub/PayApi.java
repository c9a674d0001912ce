// Payment endpoints of the API server stand-in: setting/getPayMethods and ondemand/confirmPay.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The catalogue's "payMethods" {id, methodName, payType "1" balance / "2" WeChat / "3" Alipay,
 * picUrl, isDefault}. PayActivity sends the chosen method's id as paytype and the order id as
 * paylogId. The balance pays at once; WeChat and Alipay answer with the request data their
 * client SDKs take and leave the order unpaid, since no payment provider is reachable here.
 */
final class PayApi {

    private PayApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("setting/getPayMethods", PayApi::methods);
        routes.put("ondemand/confirmPay", PayApi::confirm);
    }

    /** PaymentResult; a method with "platformTypes" is offered only on those platforms. */
    private static Map<String, Object> methods(Call c) {
        String platform = c.str("platformType");
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject m : c.catalogue.items("payMethods")) {
            if (!platform.isEmpty() && m.has("platformTypes")) {
                boolean offered = false;
                for (JsonElement p : m.getAsJsonArray("platformTypes")) {
                    if (p.getAsString().equals(platform)) offered = true;
                }
                if (!offered) continue;
            }
            list.add(Reply.obj("id", m.get("id").getAsInt(), "methodName", Products.text(m, "methodName"),
                    "payType", Products.text(m, "payType"), "picUrl", Products.text(m, "picUrl"),
                    "isDefault", Products.integer(m, "isDefault")));
        }
        return c.page(list, 10).reply();
    }

    /** PayResult: data = PayResultModelWrapper {success, msg, payResult {online, success, requestData, error, payedMoney}}. */
    private static Map<String, Object> confirm(Call c) {
        int id = c.integer("paylogId", 0);
        Map<String, Object> order = id > 0 ? Orders.find(c.state, id) : null;
        if (order == null || Boolean.TRUE.equals(order.get("deleted"))) throw new ApiError("订单不存在");
        if (Orders.paid(order)) throw new ApiError("订单已支付，请勿重复支付");
        if (Orders.status(order) == Orders.CANCELED) throw new ApiError("订单已取消，请重新下单");
        JsonObject method = c.catalogue.find("payMethods", "id", String.valueOf(c.integer("paytype", 0)));
        if (method == null) throw new ApiError("请选择支付方式");
        String payType = Products.text(method, "payType");
        String methodName = Products.text(method, "methodName");
        double amount = Orders.money(order, "amount");
        if (amount <= 0) {
            Orders.settle(c, order, Orders.num(order, "jifen") > 0 ? "积分兑换" : "无需支付", false);
            return paid("支付成功", 0);
        }
        if ("1".equals(payType)) {
            if ("recharge".equals(order.get("kind"))) throw new ApiError("充值不能使用余额支付");
            Orders.settle(c, order, methodName, true);
            return paid("支付成功", amount);
        }
        String requestData;
        if ("2".equals(payType)) {
            requestData = weChatRequest(c, order, amount);
        } else if ("3".equals(payType)) {
            requestData = alipayRequest(c, order, amount);
        } else {
            throw new ApiError("不支持的支付方式");
        }
        order.put("payingWith", methodName);
        Map<String, Object> payResult = Reply.obj("online", true, "success", false, "requestData", requestData,
                "error", null, "payedMoney", 0.0);
        return Reply.ok("提交成功", Reply.obj("success", true, "msg", "正在跳转" + methodName,
                "payResult", payResult));
    }

    private static Map<String, Object> paid(String msg, double money) {
        Map<String, Object> payResult = Reply.obj("online", false, "success", true, "requestData", null,
                "error", null, "payedMoney", Orders.round(money));
        return Reply.ok(msg, Reply.obj("success", true, "msg", msg, "payResult", payResult));
    }

    /** The JSON PayActivity reads for WeChat Pay: appid, partnerid, prepayid, noncestr, timestamp, sign. */
    private static String weChatRequest(Call c, Map<String, Object> order, double amount) {
        String appId = c.catalogue.setting("wechatAppId", "YOUR_WECHAT_APP_ID");
        String partnerId = c.catalogue.setting("wechatPartnerId", "1900000109");
        // Real WeChat Pay issues the prepay id from its own order API, but this stub builds it
        // from "wx" plus the order number, so the request data only has the expected shape and the
        // order is not paid through WeChat.
        String prepayId = "wx" + Orders.str(order, "orderno");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = Sign.of(Arrays.asList(new String[]{"appid", appId}, new String[]{"noncestr", nonce},
                new String[]{"package", "Sign=WXPay"}, new String[]{"partnerid", partnerId},
                new String[]{"prepayid", prepayId}, new String[]{"timestamp", timestamp})).toUpperCase();
        JsonObject o = new JsonObject();
        o.addProperty("appid", appId);
        o.addProperty("partnerid", partnerId);
        o.addProperty("prepayid", prepayId);
        o.addProperty("package", "Sign=WXPay");
        o.addProperty("noncestr", nonce);
        o.addProperty("timestamp", timestamp);
        o.addProperty("sign", sign);
        o.addProperty("total_fee", Math.round(amount * 100));
        return o.toString();
    }

    /** The order string PayTask.payV2 takes. */
    private static String alipayRequest(Call c, Map<String, Object> order, double amount) {
        String appId = c.catalogue.setting("alipayAppId", "2021000000000000");
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", Orders.str(order, "orderno"));
        biz.addProperty("total_amount", String.format("%.2f", amount));
        biz.addProperty("subject", Orders.title(order));
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        String body = "app_id=" + appId + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + Orders.now() + "&version=1.0";
        return body + "&sign=" + Sign.of(Arrays.asList(new String[][]{{"content", body}}));
    }
}
