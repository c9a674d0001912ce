/*
 * Converts density-independent pixels to device pixels using the display's density factor.
 */
package com.caldalix.salesandmarket.util;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (int) (dpValue * density + 0.5f);
    }
}
