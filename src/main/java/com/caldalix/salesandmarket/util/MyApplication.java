package com.caldalix.salesandmarket.util;

import android.app.Application;
import android.content.Context;

import com.caldalix.salesandmarket.util.icon.EcModule;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import cn.jpush.android.api.JPushInterface;

import org.litepal.LitePal;

public class MyApplication extends Application {

    /**
     * Id of the next push notification; each one gets its own, and opening the message centre
     * starts again from 0.
     */
    public static int NOTIFICATION_ID = 0;

    private static Context sContext;

    /**
     * The application context, for helpers that are called without one.
     */
    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Iconify.with(new FontAwesomeModule()).with(new EcModule());
        LitePal.initialize(this);
        JPushInterface.init(this);
    }
}
