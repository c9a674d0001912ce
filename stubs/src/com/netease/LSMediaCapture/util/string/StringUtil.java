// Stand-in for the NetEase live capture SDK's util.string.StringUtil.
package com.netease.LSMediaCapture.util.string;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
