/*
 * Builds signed GET URLs for order actions. Each parameter is added to the URL and, in the same
 * order, to a LinkedHashMap from which EncryptUtil computes the sign that is appended last. send
 * enqueues the request through HttpUtil. It hands the listener either the body text, when
 * Utility.isJson accepts it, or a fixed failed JSON.
 */
package com.caldalix.salesandmarket.util;

import android.support.annotation.NonNull;

import com.caldalix.salesandmarket.Config;
import com.caldalix.salesandmarket.data.net.controller.OrderController;
import com.caldalix.salesandmarket.util.myinterface.OnGsonListener;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Order actions shared by the order list tabs and the order detail screen. The listener gets the
 * raw JSON answer off the UI thread; when there is none it gets a failed answer in the same shape,
 * so callers can always parse it.
 */
public class OrderUtil {

    /**
     * This has the same shape as a server answer, with result 0 and a message, so code that parses
     * real answers reads it without special cases.
     */
    private static final String FAILED_JSON = "{\"result\":0,\"msg\":\"网络请求失败，请稍后重试\"}";

    public static void deleteOrder(int userId, int orderId, OnGsonListener listener) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        String url = Config.API_URL + OrderController.ACTION_DELETE_ORDER;
        // The URL and paraMap must get the same pairs in the same order, because the sign is taken
        // over the map and must match the query as written.
        url = StringUtil.addURLParam(url, "userId", userId + "");
        paraMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "orderId", orderId + "");
        paraMap.put("orderId", orderId + "");
        // The sign is added last and is not in paraMap. For userId 5 and orderId 9, the URL ends
        // ?userId=5&orderId=9&sign= followed by the MD5 of userId=5&orderId=9&key=APP_SECRET.
        url = EncryptUtil.addSignPara(url, paraMap);
        send("DELETE_ORDER", url, listener);
    }

    /**
     * @param status an OrderStatus status code, e.g. OrderStatus.CANCELED to cancel
     */
    public static void setOrderStatus(int userId, int orderId, int status, OnGsonListener listener) {
        LinkedHashMap<String, String> paraMap = new LinkedHashMap<>();
        String url = Config.API_URL + OrderController.ACTION_SET_ORDER_STATUS;
        url = StringUtil.addURLParam(url, "userId", userId + "");
        paraMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "orderId", orderId + "");
        paraMap.put("orderId", orderId + "");
        url = StringUtil.addURLParam(url, "orderStatus", status + "");
        paraMap.put("orderStatus", status + "");
        url = EncryptUtil.addSignPara(url, paraMap);
        send("SET_ORDER_STATUS", url, listener);
    }

    private static void send(final String tag, String url, final OnGsonListener listener) {
        LogUtil.w(tag, url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.w(tag, "request failed: " + e);
                listener.onGson(FAILED_JSON);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String text;
                try (ResponseBody body = response.body()) {
                    // try-with-resources closes the body. A failed read counts as no answer.
                    text = body == null ? null : body.string();
                } catch (IOException e) {
                    LogUtil.w(tag, "read failed: " + e);
                    text = null;
                }
                LogUtil.w(tag, String.valueOf(text));
                // A null body, a failed read and non-JSON text all become FAILED_JSON. The HTTP
                // status is not looked at.
                listener.onGson(Utility.isJson(text) ? text : FAILED_JSON);
            }
        });
    }
}
