/*
 * Turns screen events and the app's lock-screen action into PlayerService.startCommand calls that
 * carry the action plus a lock flag. LockAudioActivity addresses this receiver explicitly: in
 * onCreate it first sends the action without the flag and then with it set to true. It sends the
 * flag as false from onDestroy and when the user leaves the screen.
 */
package com.caldalix.salesandmarket.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.caldalix.salesandmarket.util.LogUtil;

/**
 * Forwards screen off/on and the app's lock-screen action to PlayerService, passing the
 * is_screen_lock flag along; headphones being unplugged pause playback.
 */
public class AudioBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without this extra, including the system screen on/off ones, forward false.
        boolean isScreenLock = intent.getBooleanExtra("is_screen_lock", false);
        if (action != null && action.length() > 0) {
            switch (action) {
                //监听锁屏/解锁事件
                case Intent.ACTION_SCREEN_OFF:
                    PlayerService.startCommand(context, Intent.ACTION_SCREEN_OFF, isScreenLock);
                    break;
                case "com.caldalix.salesandmarket.LOCK_SCREEN_ACTION":
                    PlayerService.startCommand(context, "com.caldalix.salesandmarket.LOCK_SCREEN_ACTION", isScreenLock);
                    LogUtil.w("AudioBroadcastReceiver", "---LOCK_SCREEN");
                    break;
                case Intent.ACTION_SCREEN_ON:
                    PlayerService.startCommand(context, Intent.ACTION_SCREEN_ON, isScreenLock);
                    break;
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                    // There is no direct service call here; receivers registered for PAUSE_MUSIC,
                    // such as LockAudioActivity's, do the pausing.
                    context.sendBroadcast(new Intent("com.caldalix.salesandmarket.PAUSE_MUSIC"));
                    break;
            }
        }
    }
}
