/*
 * Hosts two tabs, finished and in-progress downloads, and keeps bindings to the download and
 * player services so its fragments can reach them through the getters. initData fills the tab
 * titles and fragments in matching order, starts and binds both services, and asks for storage
 * write permission; if the user refuses, the activity closes. Both services are started as well as
 * bound, so unbinding in onDestroy does not by itself stop them.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.player.PlayerService;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.download.DownloadService;

public class DownloadListActivity extends TabBaseActivity {
    /**
     * Null until onServiceConnected runs; binding is asynchronous, so getDownloadBinder can return
     * null right after initData.
     */
    private DownloadService.DownloadBinder mDownloadBinder;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mDownloadBinder = (DownloadService.DownloadBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Filled the same way as mDownloadBinder, so getPlayBinder can also return null before the
     * player service connects.
     */
    private PlayerService.PlayBinder mPlayBinder;
    private ServiceConnection mConnectionPlayer = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mPlayBinder = (PlayerService.PlayBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    public DownloadService.DownloadBinder getDownloadBinder() {
        return mDownloadBinder;
    }

    public PlayerService.PlayBinder getPlayBinder() {
        return mPlayBinder;
    }

    @Override
    protected void setLayoutId() {

    }

    @Override
    protected void initData() {
        // Both lists are cleared first so a repeated call does not duplicate tabs. Title 0 pairs
        // with DownloadedListFragment and title 1 with DownloadingListFragment, so the two lists
        // must stay in the same order.
        mTitleDataList.clear();
        mTitleDataList.add("完成");
        mTitleDataList.add("下载中");

        mFragmentList.clear();
        mFragmentList.add(new DownloadedListFragment());
        mFragmentList.add(new DownloadingListFragment());

        Intent downloadServiceIntent = new Intent(this, DownloadService.class);
        // Starting before binding lets the service outlive this binding.
        startService(downloadServiceIntent);
        bindService(downloadServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

        Intent playerServiceIntent = new Intent(this, PlayerService.class);
        startService(playerServiceIntent);
        bindService(playerServiceIntent, mConnectionPlayer, Context.BIND_AUTO_CREATE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText(R.string.download_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the download listener before unbinding so the service keeps no callback into this
        // screen; skipped if the connection never completed.
        if (mDownloadBinder != null) {
            mDownloadBinder.setDownloadingListener(null);
        }
        unbindService(mConnection);
        unbindService(mConnectionPlayer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Only an explicit denial closes the activity; an empty result array leaves it open.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "拒绝权限将无法使用", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
