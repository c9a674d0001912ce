package com.caldalix.salesandmarket.streaming.util;

import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One multipart/form-data POST for the player SDK's document uploads: every param becomes a text
 * part and every file path a file part under its key. connPost blocks until the answer arrives,
 * so it must not run on the main thread; the SDK calls onDocumentUpload on its own thread.
 */
public class HttpPostUtils {
    private static final String TAG = "HttpPostUtils";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final String mUrl;
    private final Map<String, String> mParams;
    private final Map<String, String> mFilePaths;

    public HttpPostUtils(String url, Map<String, String> params, Map<String, String> filePaths) {
        mUrl = url;
        mParams = params;
        mFilePaths = filePaths;
    }

    /**
     * True when the server answers with a 2xx status. A missing file, a bad URL, an empty form or
     * a network error give false.
     */
    public boolean connPost() {
        if (mUrl == null || mUrl.isEmpty()) {
            LogUtil.w(TAG, "no url to post to");
            return false;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                parts++;
            }
        }
        if (mFilePaths != null) {
            for (Map.Entry<String, String> entry : mFilePaths.entrySet()) {
                File file = entry.getValue() == null ? null : new File(entry.getValue());
                if (file == null || !file.isFile()) {
                    LogUtil.w(TAG, "no file to upload: " + entry.getValue());
                    return false;
                }
                builder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
                parts++;
            }
        }
        if (parts == 0) {
            LogUtil.w(TAG, "nothing to post to " + mUrl);
            return false;
        }

        Request request;
        try {
            request = new Request.Builder().url(mUrl).post(builder.build()).build();
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, "bad url: " + mUrl);
            return false;
        }
        try (Response response = HttpUtil.getOkHttpClient().newCall(request).execute()) {
            LogUtil.w(TAG, "post " + mUrl + " answered " + response.code());
            return response.isSuccessful();
        } catch (IOException e) {
            LogUtil.w(TAG, "post " + mUrl + " failed: " + e.getMessage());
            return false;
        }
    }
}
