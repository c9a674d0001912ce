/*
 * Screen for sharing an app poster, filling in the initData and refresh hooks of
 * SharePosterBaseActivity. initData loads the stored user id and registers a local receiver for
 * the share-success action. refresh builds a signed share URL off the main thread, stores it in
 * mImgUrl and hands it to createShareBitmaps. When the success broadcast arrives, addShareLog
 * reports the share to the server, and onDestroy unregisters the same receiver. The options menu
 * opens FriendListActivity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.SharePosterBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.LinkedHashMap;

/**
 * 分享 APP 海报的Activity
 */
public class AppPosterActivity extends SharePosterBaseActivity{
    private static final String TAG = "AppPoster";
    private MyReceiver mReceiver;
    private int mUserId;

    @Override
    protected void initData() {
        SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when no user id has been saved.
        mUserId = sharePreferences.getInt("user_id", 0);
        mReceiver = new MyReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.SHARE_SUCCESS");
        // Registered through LocalBroadcastManager, so only broadcasts sent through this app's
        // local manager reach it; onDestroy must unregister this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void refresh() {
        AsyncTask<Void,Void,String> getUrlTask=new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String url = "http://203.0.113.10:80/api/account/share";
                LinkedHashMap<String,String>map=new LinkedHashMap<>();
                // userId goes both into the query string and into the ordered map that EncryptUtil
                // uses to add the signature, so both must carry the same value.
                url=StringUtil.addURLParam(url,"userId",mUserId+"");
                map.put("userId",mUserId+"");
                url= EncryptUtil.addSignPara(url,map);
                LogUtil.w(TAG,"url="+url);
                return url;
            }

            @Override
            protected void onPostExecute(String url) {
                // Stored in the inherited mImgUrl field before the bitmaps are built from it.
                mImgUrl=url;
                createShareBitmaps(AppPosterActivity.this,url);
            }
        };
        getUrlTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_poster, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.list:
                Intent intent=new Intent(this,FriendListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Falls through to the superclass so items not handled here still get their default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private class MyReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action is ignored, and any action other than share-success does nothing.
        if(action!=null)
        switch (action){
            case "com.caldalix.salesandmarket.SHARE_SUCCESS":
                addShareLog();
                break;
        }
        }
    }

    /**
     * 添加分享日志
     */
    private void addShareLog(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Re-reads the user id from preferences instead of using mUserId; both default to 0.
        int userId = sharedPreferences.getInt("user_id", 0);
        // The server reply is ignored, so a failed log is neither retried nor shown.
        ApiUtil.addShareLog(String.valueOf(userId),"分享app海报",new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult base) {
            }
        });
    }
}
