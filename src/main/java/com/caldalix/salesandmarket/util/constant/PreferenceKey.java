/*
 * Keys for stored preference values. Most keys are in upper case and match the constant name.
 * USER_ID and USER_TYPE are the exceptions and are stored as user_id and user_type. Changing a
 * key's text means values already stored under the old key are no longer found by it.
 */
package com.caldalix.salesandmarket.util.constant;

public class PreferenceKey {
    public static final String COURSE_ID = "COURSE_ID";
    public static final String LESSON_ID= "LESSON_ID";
    public static final String USER_ID = "user_id";
    public static final String CURRENT_INDEX = "CURRENT_INDEX";
    public static final String TEACHER_NAME = "TEACHER_NAME";
    public static final String OLD_LESSON_ID = "OLD_LESSON_ID";
    public static final String IS_SUBSCRIBED = "IS_SUBSCRIBED";
    public static final String AUDIO_URL = "AUDIO_URL";
    public static final String COURSE_NAME = "COURSE_NAME";
    public static final String WRITER_ID = "WRITER_ID";
    public static final String COURSE_IMG_URL = "COURSE_IMG_URL";
    public static final String LOGIN_TIMESTAMP = "LOGIN_TIMESTAMP";
    /**
     * AUDIO_URLS differs from AUDIO_URL only by its trailing S, so the two are separate entries.
     */
    public static final String AUDIO_URLS = "AUDIO_URLS";
    public static final String USER_TYPE = "user_type";
}
