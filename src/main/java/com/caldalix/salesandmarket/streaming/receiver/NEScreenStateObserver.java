/*
 * Turns the system's screen broadcasts into ScreenStateEnum values for a list of observers. One
 * receiver stays registered for as long as that list is non-empty, and each instance holds its own
 * list and receiver.
 */
package com.caldalix.salesandmarket.streaming.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes screen on, screen off and unlock (user present) to its observers. The broadcast receiver
 * is registered on the application context only while there are observers, so the last observer
 * must be removed to unregister it.
 */
public class NEScreenStateObserver {

    public enum ScreenStateEnum {
        SCREEN_ON, SCREEN_OFF, USER_PRESENT
    }

    private final Context mContext;
    private final List<Observer<ScreenStateEnum>> mObservers = new ArrayList<>();
    private BroadcastReceiver mScreenReceiver;

    public NEScreenStateObserver(Context context) {
        // The application context outlives any single screen, so the receiver is not tied to the
        // activity that created this object; the given context is used when there is no
        // application context.
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
    }

    public void observeScreenStateObserver(Observer<ScreenStateEnum> observer, boolean register) {
        ObserverUtils.registerObservers(mObservers, observer, register);
        // The size is checked after the change: adding the first observer registers the receiver,
        // and removing the last one unregisters it.
        if (mObservers.isEmpty()) {
            unregisterScreenReceiver();
        } else {
            registerScreenReceiver();
        }
    }

    private void registerScreenReceiver() {
        // Only one receiver exists at a time, so later observers reuse it instead of registering
        // duplicates.
        if (mScreenReceiver != null) {
            return;
        }
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    ObserverUtils.notifyObservers(mObservers, ScreenStateEnum.SCREEN_ON);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    ObserverUtils.notifyObservers(mObservers, ScreenStateEnum.SCREEN_OFF);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    ObserverUtils.notifyObservers(mObservers, ScreenStateEnum.USER_PRESENT);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on and off reach only receivers registered in code, not ones declared in the
        // manifest, so registration happens here.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        // unregisterReceiver throws for a receiver that is not registered, so it is called only
        // while one is held; clearing the field lets the next observer register afresh.
        if (mScreenReceiver != null) {
            mContext.unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }
}
