/*
 * Holds the setting endpoint paths; each ACTION literal begins with NAME and a slash.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class SettingController {


    public static final String NAME = "setting";

    public static final String ACTION_DELETE_PHONE_ID = "setting/delPhoneId";

    /**
     * The column-settings pair maps to getSpecialSetMsg and addSpecialSetMsg, so the path segments
     * don't repeat the constant names.
     */
    public static final String ACTION_GET_COLUMN_SETTINGS = "setting/getSpecialSetMsg";

    public static final String ACTION_GET_HOT_SEARCH_WORDS = "setting/getHotSearchWords";

    public static final String ACTION_GET_PHONE_ID = "setting/getPhoneId";

    public static final String ACTION_PAYMENT_METHODS = "setting/getPayMethods";

    public static final String ACTION_SAVE_COLUMN_SETTINGS = "setting/addSpecialSetMsg";
}
