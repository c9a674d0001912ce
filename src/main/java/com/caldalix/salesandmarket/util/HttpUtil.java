/*
 * Sends HTTP requests through one shared client. Every URL first passes through rewriteUrl, which
 * swaps a known fixed server prefix for the host in a system property, and the request is then
 * enqueued asynchronously. sendGsonRequest adds JSON parsing into a caller-chosen BaseResult
 * subclass. On each shown path its listener gets a result: either the parsed answer or a
 * placeholder built by failed.
 */
package com.caldalix.salesandmarket.util;

import android.support.annotation.NonNull;

import com.caldalix.salesandmarket.Config;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All network traffic goes through one OkHttpClient. Every callback arrives on an OkHttp thread.
 *
 * URLs written against the app's fixed server addresses are sent to the host named by the system
 * property "salesandmarket.host" (for example http://127.0.0.1:8080) when it is set, keeping path
 * and query.
 */
public class HttpUtil {

    public static final String HOST_PROPERTY = "salesandmarket.host";

    /**
     * rewriteUrl checks these prefixes in order, and only URLs that begin with one of them are
     * redirected.
     */
    private static final String[] FIXED_HOSTS = {
            "http://203.0.113.10:80",
            "http://203.0.113.10:857",
            "http://203.0.113.1:80",
            "http://203.0.113.20:9092",
            "http://192.168.1.156:80",
            Config.API_HOST,
            Config.IMG_URL_HOST
    };

    /**
     * This client serves every request here and every caller of getOkHttpClient, so the timeouts
     * are the same for all of them: 15 s to connect, 30 s per read, 60 s per write.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private static final Gson GSON = new Gson();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }

    public static String rewriteUrl(String url) {
        String host = System.getProperty(HOST_PROPERTY);
        // When the property is absent or empty, every URL passes through unchanged, and so does a
        // null URL.
        if (url == null || host == null || host.isEmpty()) {
            return url;
        }
        // The trailing slash is dropped so that host + rest gives no double slash, since rest
        // begins with '/'.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        for (String fixed : FIXED_HOSTS) {
            if (url.startsWith(fixed)) {
                String rest = url.substring(fixed.length());
                if (rest.isEmpty() || "/?#".indexOf(rest.charAt(0)) >= 0) {
                    return host + rest;
                }
            }
        }
        return url;
    }

    public static void sendOkHttpRequest(String url, Callback callback) {
        Request request = new Request.Builder().url(rewriteUrl(url)).build();
        CLIENT.newCall(request).enqueue(callback);
    }

    /**
     * GETs url and parses the answer into resultClass. When the request fails or the answer is
     * not JSON of that shape, the listener gets a resultClass with result 0 and a message, since
     * most callers read result without a null check.
     */
    public static void sendGsonRequest(final String tag, String url,
                                       final Class<? extends BaseResult> resultClass,
                                       final OnGsonObjListener listener) {
        Request request;
        try {
            // The tag goes on the request as its OkHttp tag and is also used for every log line of
            // this call.
            request = new Request.Builder().url(rewriteUrl(url)).tag(tag).build();
        } catch (IllegalArgumentException e) {
            LogUtil.w(tag, "bad url: " + url);
            // A malformed URL is answered at once on the caller's thread. The other paths answer
            // on an OkHttp thread.
            listener.onGson(failed(resultClass));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtil.w(tag, "request failed: " + e);
                listener.onGson(failed(resultClass));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                BaseResult result = null;
                // try-with-resources closes the body even when reading or parsing throws.
                try (ResponseBody body = response.body()) {
                    String text = body == null ? null : body.string();
                    LogUtil.w(tag, String.valueOf(text));
                    // The HTTP status is not checked, so any body that Utility.isJson accepts is
                    // parsed, whatever the status code. Otherwise result stays null.
                    if (Utility.isJson(text)) {
                        result = GSON.fromJson(text, resultClass);
                    }
                } catch (IOException | JsonParseException e) {
                    LogUtil.w(tag, "bad answer: " + e);
                }
                // Gson returns null for the JSON literal null, so that answer also ends in the
                // failure placeholder.
                listener.onGson(result == null ? failed(resultClass) : result);
            }
        });
    }

    private static BaseResult failed(Class<? extends BaseResult> resultClass) {
        BaseResult result;
        try {
            // newInstance needs an accessible no-argument constructor. Without one, the fallback
            // is a plain BaseResult, so the listener may get the base type instead of resultClass.
            result = resultClass.newInstance();
        } catch (ReflectiveOperationException e) {
            result = new BaseResult();
        }
        // FAILED marks the result as a failure. msg is a fixed user-facing network error text.
        result.result = ResponseResult.FAILED;
        result.msg = "网络错误，请稍后重试";
        return result;
    }
}
