// Request signature of the API server stand-in, as the app's EncryptUtil.Md5Data makes it.
package com.caldalix.salesandmarket.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

final class Sign {

    static final String APP_SECRET = "salesandmarket";

    private Sign() {
    }

    /** md5("k1=v1&k2=v2&...&key=" + APP_SECRET), lowercase hex, pairs in the order given. */
    static String of(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) sb.append(p[0]).append('=').append(p[1]).append('&');
        sb.append("key=").append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
