package com.caldalix.salesandmarket.streaming.receiver;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.caldalix.salesandmarket.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the phone's call state (TelephonyManager.CALL_STATE_IDLE, RINGING or OFFHOOK) to its
 * observers. It listens to the TelephonyManager only while it has observers; registering must
 * happen on a thread with a Looper (the main thread). Android reports the current state as soon
 * as listening starts; every state reaches the observers later through the main thread's queue,
 * never inside the call that registers them.
 */
public class NEPhoneCallStateObserver {
    private static final String TAG = "NEPhoneCallStateObserver";

    private static NEPhoneCallStateObserver sInstance;

    private final List<Observer<Integer>> mObservers = new ArrayList<>();
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPhoneStateListener;

    private NEPhoneCallStateObserver() {
    }

    public static synchronized NEPhoneCallStateObserver getInstance() {
        if (sInstance == null) {
            sInstance = new NEPhoneCallStateObserver();
        }
        return sInstance;
    }

    public void observeLocalPhoneObserver(Observer<Integer> observer, boolean register) {
        ObserverUtils.registerObservers(mObservers, observer, register);
        if (mObservers.isEmpty()) {
            stopListening();
        } else {
            startListening();
        }
    }

    private void startListening() {
        if (mPhoneStateListener != null) {
            return;
        }
        Context context = MyApplication.getContext();
        if (context == null) {
            Log.w(TAG, "no application context, call states are not observed");
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(final int state, String phoneNumber) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ObserverUtils.notifyObservers(mObservers, state);
                    }
                });
            }
        };
        try {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE granted playback simply goes on through calls.
            Log.w(TAG, "cannot listen to call states: " + e.getMessage());
            return;
        }
        mTelephonyManager = telephonyManager;
        mPhoneStateListener = listener;
    }

    private void stopListening() {
        if (mPhoneStateListener != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
            mTelephonyManager = null;
        }
    }
}
