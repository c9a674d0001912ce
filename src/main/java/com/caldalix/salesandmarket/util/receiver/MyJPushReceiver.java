/*
 * Handles broadcasts from the JPush SDK and branches on the intent action. A registration event
 * sends the new registration id to the server, together with the stored user id. A custom message
 * raises a system notification that opens MessageCenter2Activity, sets the launcher badge and
 * sends a local broadcast inside the app. Notification-received events are only logged, and opened
 * notifications go to openNotification. Notification ids come from a counter on MyApplication that
 * is shared across messages and grows by one for each message posted.
 */
package com.caldalix.salesandmarket.util.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.MessageCenter2Activity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.MyApplication;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "MyJPushReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtil.w(TAG, "onReceive - " + intent.getAction());

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.w(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // A missing preference reads as 0, which the next check treats as no user, so the
            // registration id is not reported.
            int userId = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    "user_id", 0);
            if (userId > 0) {
                // The user id goes as a string together with the registration id, and the reply is
                // ignored.
                ApiUtil.getPhoneId("" + userId, regId, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {

                    }
                });
            }
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String msg = bundle.getString("cn.jpush.android.MESSAGE");
            String extra = bundle.getString("cn.jpush.android.EXTRA");
            LogUtil.w(TAG, "收到了自定义消息。消息内容是：" + msg);
            LogUtil.w(TAG, "收到了自定义消息。消息extra是：" + extra);
            // Starts at 1 so that a missing or unparseable extra still gives a badge of one.
            int newMsgCount = 1;
            try {
                // Any failure from here on is caught below and leaves newMsgCount at 1: null or
                // invalid JSON, a missing type or newsCount key, or a count that is not a number.
                JSONObject jsonObject = new JSONObject(extra);
                String type = jsonObject.getString("type");
                String newsCount = jsonObject.getString("newsCount");
                newMsgCount = Integer.parseInt(newsCount);
                // Every type, listed or not, ends at the same break, so the notification below is
                // built the same way for all of them.
                switch (type) {
                    case "1":
                    case "2":
                    case "3":
                    case "4":
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the badge count within 1 to 10: 0 or -3 becomes 1, 25 becomes 10, and 7 stays
            // 7.
            if (newMsgCount <= 0) {
                newMsgCount = 1;
            } else if (newMsgCount > 10) {
                newMsgCount = 10;
            }
            Intent intent2 = new Intent(context, MessageCenter2Activity.class);
            // With request code 0 and no flags, every message's PendingIntent targets the same
            // MessageCenter2Activity intent.
            PendingIntent pi = PendingIntent.getActivity(context, 0, intent2, 0);

            NotificationManager mNM = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // Built on channel MSG_CHANNEL_ID. DEFAULT_ALL applies the default sound, vibration
            // and lights, and auto-cancel removes the notification when it is tapped.
            Notification notify = new NotificationCompat.Builder(context, "MSG_CHANNEL_ID")
                    .setContentTitle("消息中心")
                    .setContentText(msg)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setContentIntent(pi)
                    .build();
            // Posts under the current shared id, then increments it. For example, id 5 posts and
            // the counter becomes 6, so the next message adds a notification instead of replacing
            // this one.
            mNM.notify(MyApplication.NOTIFICATION_ID, notify);
            MyApplication.NOTIFICATION_ID++;
            LogUtil.w(TAG, "NOTIFICATION_ID=" + MyApplication.NOTIFICATION_ID);
            LogUtil.w(TAG, "newMsgCount=" + newMsgCount);
            // Sets the badge to this message's clamped count rather than adding it to a running
            // total.
            ShortcutBadger.applyCount(context, newMsgCount);

            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.caldalix.salesandmarket.ON_JPUSH_RECEIVED"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.w(TAG, "收到了通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.w(TAG, "用户点击打开了通知");
            // 在这里可以自己写代码去定义用户点击后的行为
            openNotification(context, bundle);
        } else {
            LogUtil.w(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Logs the title, alert text and extras of a notification, then reads the code field from the
     * extras JSON; a missing code key does not throw. Null or invalid extras are logged and the
     * method returns.
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        LogUtil.w(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        LogUtil.w(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        LogUtil.w(TAG, "extras : " + extras);

        try {
            JSONObject json = new JSONObject(extras);
            String myValue = json.optString("code");
            LogUtil.w("myValue", myValue);

            switch (myValue) {
                case "-1":
                    break;
            }


        } catch (Exception e) {
            LogUtil.w(TAG, "Unexpected: extras is not a valid json");
            return;
        }

    }

    /**
     * Parses the extras of an opened notification and reads myKey, which does not throw when the
     * key is absent. Extras that are not JSON are logged and the method returns early.
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject json = new JSONObject(extras);
            String myKey = json.optString("myKey");
        } catch (Exception e) {
            LogUtil.w(TAG, "Unexpected: extras is not a valid json");
            return;
        }
    }

}
