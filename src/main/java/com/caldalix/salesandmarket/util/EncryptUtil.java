/*
 * Builds the sign string by joining the map's pairs as key=value&, appending the secret key, and
 * hashing the result into 32 lowercase hex digits. addSignPara then adds that digest to a URL as
 * its last query parameter.
 */
package com.caldalix.salesandmarket.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request signing. The sign is the MD5 of "k1=v1&k2=v2&...&key=APP_SECRET" over the parameters in
 * the order they were put in the map, which is also their order in the query string.
 */
public class EncryptUtil {

    public static final String APP_SECRET = "salesandmarket";

    public static String Md5Data(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // A null value is written as empty, so a null value and an empty value give the
                // same sign.
                sb.append(entry.getKey()).append('=')
                        .append(entry.getValue() == null ? "" : entry.getValue()).append('&');
            }
        }
        // With a null or empty map the hashed text is only key= plus the secret, so a request with
        // no parameters still gets a sign.
        sb.append("key=").append(APP_SECRET);
        return md5(sb.toString());
    }

    public static String addSignPara(String url, LinkedHashMap<String, String> map) {
        // The map must hold the same pairs in the same order as the query already in url. The sign
        // is not part of its own input.
        return StringUtil.addURLParam(url, "sign", Md5Data(map));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first. The 0xf masks stop negative
                // bytes from sign-extending, so byte -1 gives ff.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so failing to get either is treated
            // as unrecoverable.
            throw new IllegalStateException(e);
        }
    }
}
