/*
 * Test screen with a single button that posts a local notification each time it is tapped.
 */
package com.caldalix.salesandmarket.test;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.MyApplication;
import com.caldalix.salesandmarket.util.constant.MyNotificationChannel;

/**
 * 测试：本地通知
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view, so no layout resource is needed.
        Button button = new Button(this);
        button.setText("发送本地通知");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The post-increment gives every notification a new id, so earlier ones stay in
                // the shade instead of being replaced; setAutoCancel removes each one when the
                // user taps it.
                manager.notify(MyApplication.NOTIFICATION_ID++, new NotificationCompat.Builder(
                        NotificationActivity.this, MyNotificationChannel.MSG_CHANNEL_ID)
                        .setContentTitle("本地通知")
                        .setContentText("这是一条本地通知")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(true)
                        .build());
            }
        });
        setContentView(button);
    }
}
