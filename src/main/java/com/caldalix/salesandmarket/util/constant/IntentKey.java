/*
 * Key strings for extra values. COURSE_IMG_URL has the same text as PreferenceKey.COURSE_IMG_URL,
 * and the first two keys are lower case.
 */
package com.caldalix.salesandmarket.util.constant;

public class IntentKey {
    public static final String IS_SCREEN_LOCK = "is_screen_lock";
    public static final String IS_STREAMING_COURSE = "is_streaming_course";
    public static final String COURSE_IMG_URL = "COURSE_IMG_URL";
    public static final String USER_AGENT = "USER_AGENT";
}
