/*
 * Builds a signed poster URL for the current user and course and hands it to the base class to
 * render. It also lets the user save the shown poster to the gallery behind a storage-permission
 * check, and logs a share event whenever a local share-success broadcast arrives. initData reads
 * the user id from default preferences, and the course id and share flag from the launching
 * intent, then registers the receiver. refresh builds its URL from the fields initData fills. The
 * receiver registered in initData is unregistered in onDestroy.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.SharePosterBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.LinkedHashMap;

public class CoursePosterActivity extends SharePosterBaseActivity {
    private static final String TAG = "CoursePoster";
    /**
     * Intent extra keys read in initData; a missing class id falls back to 0 and a missing share
     * flag to true.
     */
    public static final String CLASS_ID = "CLASS_ID";
    public static final String IS_SHARE = "IS_SHARE";
    private int mUserId;
    private int mClassId;
    private boolean mIsShare;
    private MyReceiver mReceiver;

    @Override
    protected void initData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With no stored user id the value is 0, and that 0 is still sent in the URL and
        // signature.
        mUserId = preferences.getInt("user_id", 0);
        Intent intent = getIntent();
        mClassId = intent.getIntExtra(CLASS_ID, 0);
        mIsShare = intent.getBooleanExtra(IS_SHARE, true);

        // Registered through LocalBroadcastManager, so only broadcasts sent through the same local
        // manager reach it; onDestroy must unregister through the same manager.
        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.SHARE_SUCCESS");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void refresh() {
        // URL building runs in doInBackground off the main thread; onPostExecute then runs on the
        // main thread, where the poster field and bitmap creation are touched.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String url = "http://203.0.113.10:80/api/product/share";
                // Each parameter goes both into the query string and into this map in the same
                // order, because addSignPara signs from the map and LinkedHashMap keeps insertion
                // order. For example, user 7, class 3 and sharing on give userId=7, classId=3,
                // isShare=1 in both places.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                url = StringUtil.addURLParam(url, "userId", mUserId + "");
                params.put("userId", mUserId + "");
                url = StringUtil.addURLParam(url, "classId", mClassId + "");
                params.put("classId", mClassId + "");
                // The boolean is sent as the text "1" or "0".
                url = StringUtil.addURLParam(url, "isShare", mIsShare ? "1" : "0");
                params.put("isShare", mIsShare ? "1" : "0");
                url = EncryptUtil.addSignPara(url, params);
                LogUtil.w(TAG, "url=" + url);
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                // Stored in the inherited mImgUrl before bitmaps are made from the same URL.
                mImgUrl = url;

                createShareBitmaps(CoursePosterActivity.this, url);
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_poster, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Saves at once only if write-storage permission is held; otherwise it requests it with
        // code 1, and onRequestPermissionsResult calls save once it is granted.
        if (id == R.id.save) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                save();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

        // Every item, including save, still goes to the base class so items it handles keep
        // working.
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        // Takes the bitmap of the image now shown in the poster view; the cast needs that view to
        // hold a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) mImgPoster.getDrawable()).getBitmap();
        if (bitmap != null) {
            // The gallery write runs off the main thread and the toast follows it. The file name
            // is the current time in milliseconds, so each save gets a new name.
            new AsyncTask<Bitmap, Void, Void>() {

                @Override
                protected Void doInBackground(Bitmap... bitmaps) {
                    ImageUtil.saveBmp2Gallery(CoursePosterActivity.this, bitmaps[0], System.currentTimeMillis() + "");
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Toast.makeText(CoursePosterActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                }
            }.execute(bitmap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Code 1 matches the request made in onOptionsItemSelected; a denial or an empty result
        // does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                save();
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only the share-success action is handled; any other action falls through the
                // switch.
                switch (action) {
                    case "com.caldalix.salesandmarket.SHARE_SUCCESS":
                        // Reads the user id fresh from preferences instead of using mUserId.
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CoursePosterActivity.this);
                        int userId = preferences.getInt("user_id", 0);
                        // The result callback is empty, so the outcome of the log call is ignored.
                        ApiUtil.addShareLog(String.valueOf(userId), "分享课程海报", new OnGsonObjListener() {
                            @Override
                            public void onGson(BaseResult result) {

                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
