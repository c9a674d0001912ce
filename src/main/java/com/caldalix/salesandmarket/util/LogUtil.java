package com.caldalix.salesandmarket.util;

import android.util.Log;

import com.caldalix.salesandmarket.Config;

/**
 * Logging switched by Config.LOG_LEVEL: a message is written when its level is at or above it.
 */
public class LogUtil {

    public static void w(String tag, String msg) {
        if (Config.LOG_LEVEL <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
