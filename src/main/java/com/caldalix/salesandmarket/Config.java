package com.caldalix.salesandmarket;

import android.util.Log;

public class Config {

    public static final int LOG_LEVEL = Log.VERBOSE;

    private static final String SERVER = "http://203.0.113.10:80";
    private static final String LOCAL_TEST = "http://192.168.1.156:80";
    private static final String SERVER_TEST = "http://203.0.113.20:9092";

    public static final String WeChat_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * API and image requests both go to the host that the system property salesandmarket.host
     * names, else to SERVER. LOCAL_TEST and SERVER_TEST are the alternative hosts.
     */
    public static final String API_HOST = System.getProperty("salesandmarket.host", SERVER);
    public static final String IMG_URL_HOST = System.getProperty("salesandmarket.host", SERVER);
    public static final String IMG_URL = "";
    public static final String SHARE_URL = "http://share.example";

    /**
     * Endpoint paths are appended after the trailing slash.
     */
    public static final String API_URL = API_HOST + "/api/";

}
