/*
 * Wallet screen with a fixed four-row list. The first row is a card showing the balance; the other
 * three are arrow rows labelled coupons, vouchers and transaction records. onCreate sets up the
 * RecyclerView and adapter, fills the rows with zero amounts and calls refresh. refresh fetches
 * user info through Utility.getUserInfo2, writes the balance into row 0 and redraws that row on
 * the UI thread. A local receiver for RECHARGE_SUCCESS calls refresh again after a top-up. It is
 * registered in onCreate and removed in onDestroy.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.WalletAdapter;
import com.caldalix.salesandmarket.data.bean.Wallet;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo2;

import java.util.ArrayList;
import java.util.List;

public class MyWalletActivity extends BaseActivity {

    private int mUserId;

    private RecyclerView mRecyclerView;
    private WalletAdapter mAdapter;
    /**
     * Backing list handed to WalletAdapter. Index 0 must stay the card row, because refresh writes
     * the balance there by position.
     */
    private List<Wallet> mList = new ArrayList<>();
    private BroadcastReceiver mReceiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        // Order matters: findViews sets mRecyclerView, which setLayoutManagers and setAdapters
        // use, and setAdapters creates mAdapter before it is notified.
        findViews();
        setLayoutManagers();
        setAdapters();

        // Every amount starts at 0; only the card row's amount is replaced, once refresh returns.
        mList.add(new Wallet(Wallet.TYPE_CARD ,0d, ""));
        mList.add(new Wallet(Wallet.TYPE_ARROW, 0d,"优惠券"));
        mList.add(new Wallet(Wallet.TYPE_ARROW, 0d,"代金券"));
        mList.add(new Wallet(Wallet.TYPE_ARROW, 0d,"交易记录"));
        mAdapter.notifyDataSetChanged();

        // Loads the balance once when the screen opens; the receiver below covers later recharges.
        refresh();

        //充值成功的广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.RECHARGE_SUCCESS"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void findViews(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers(){
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // A vertical divider between rows, drawn with the recycler_separator drawable.
        DividerItemDecoration decoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this,
                R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters(){
        mAdapter = new WalletAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refresh(){
        Utility.getUserInfo2(mUserId, new GetUserInfo2() {
            @Override
            public void getUserInfo(UserInfoModel2 userInfo) {
                // Sets the amount inside the callback. Only the adapter notification is posted to
                // the UI thread.
                mList.get(0).setAmount(userInfo.balance);

                MyWalletActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Redraws only the card row, the one whose amount changed.
                        mAdapter.notifyItemChanged(0);
                    }
                });
            }
        });
    }
}
