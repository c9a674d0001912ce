/*
 * Lists the user's unpaid orders and offers two actions on each: paying, which opens PayActivity,
 * and cancelling, which asks for confirmation in a bottom dialog and then sets the order's status
 * to CANCELED on the server. The tapped order is kept in the base class's mOrder so the dialog
 * handler can use it. A local broadcast with the refresh-after-payment action calls refresh, so
 * the list reloads after a payment. regiterMyBroadcast and unRegiterMyBroadcast are meant to be
 * called as a pair. A successful cancel removes the order from the adapter's list without a
 * reload.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Order;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.util.OrderUtil;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.OrderStatus;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonListener;
import com.caldalix.salesandmarket.util.myinterface.OnOrderClickListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.util.List;

public class MyOrderToPayFragment extends MyOrderBaseFragment {
    /**
     * Created on each regiterMyBroadcast call and kept so that the same instance can be
     * unregistered.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Cancel confirmation dialog. It is null if init ran without an activity, and then cancel taps
     * are ignored.
     */
    private TDialog mTDialogCancel;
    @Override
    void setQueryStatus() {
        // UNPAID selects which orders are loaded; the label means "awaiting payment".
        mQueryStatus = OrderStatus.UNPAID;
        mStatusText = "待支付";
    }

    @Override
    void setOnOrderClickListener() {
        mAdapter.setOnOrderClickListener(new OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order, int action) {
                mOrder = order;
                switch (action) {
                    case OrderStatus.ACTION_PAY://去支付
                        // PayActivity receives the order's pay log id, the amount to pay and the
                        // ENTRY_ORDER_LIST entry marker.
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("pay_log_id", order.getPayLogId());
                        intent.putExtra("amount", order.getPayPrice());
                        intent.putExtra("entry", PayActivity.ENTRY_ORDER_LIST);
                        // No result is awaited; the list is reloaded through the payment broadcast
                        // registered below.
                        mContext.startActivity(intent);
                        break;
                    case OrderStatus.ACTION_CANCEL://取消订单
                        if (mTDialogCancel != null) {
                            mTDialogCancel.show();
                        }
                        break;
                    default: break;
                }
            }
        });
    }

    @Override
    void regiterMyBroadcast() {
        // Any intent that matches the filter reloads the list; the intent's contents are not read.
        mReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.REFRESH_ORDER_LIST_AFTER_PAYMENT"));
    }

    @Override
    void unRegiterMyBroadcast() {
        // The null check covers the case where regiterMyBroadcast never ran.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
    }

    @Override
    void init() {
        FragmentActivity activity = getActivity();
        // The dialog needs the activity to size itself to the full screen width, so it is only
        // built while the fragment is attached.
        if (activity != null) {
            //待支付订单取消，确认
            mTDialogCancel = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            // Uses the same layout as the finished-orders delete dialog, with
                            // tv_open_camera serving as the confirm text and button.
                            viewHolder.setText(R.id.tv_open_camera, "确认取消订单？");
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_open_camera:
                                    if (mOrder != null) {
                                        // Captured because another tap can reassign mOrder before
                                        // the server replies, and the removal below must target
                                        // the order that was actually cancelled.
                                        final Order cancelOrder = mOrder;
                                        //将订单状态设为6
                                        OrderUtil.setOrderStatus(mUserId, mOrder.getId(), OrderStatus.CANCELED, new OnGsonListener() {
                                            @Override
                                            public void onGson(String jsonString) {
                                                // Only parsing happens on the callback's thread. The
                                                // UI work is posted with runOnUiThread, and only msg
                                                // and result are used.
                                                final BaseResult result = new Gson().fromJson(jsonString, BaseResult.class);
                                                FragmentActivity activity = getActivity();
                                                // If the fragment has been detached, the reply is
                                                // dropped.
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                                                            // On failure only the toast appears, and the order
                                                            // stays in the list.
                                                            if (result.result == ResponseResult.SUCCESS) {
                                                                List<Order> list = mAdapter.getData();
                                                                if (list != null && !list.isEmpty()) {
                                                                    // The index is read before removal. A value of -1
                                                                    // means the order already left the list, and then no
                                                                    // item animation is sent.
                                                                    int index = list.indexOf(cancelOrder);
                                                                    list.remove(cancelOrder);
                                                                    if (index >= 0) {
                                                                        mAdapter.notifyItemRemoved(index);
                                                                        // Rebinds the item that moved into the removed slot.
                                                                        // For example, removing index 0 of 3 shifts the old
                                                                        // index 1 to index 0.
                                                                        mAdapter.notifyItemRangeChanged(index, 1);
                                                                    }
                                                                    // Cleared only if the user has not tapped another
                                                                    // order since the cancel request was sent.
                                                                    if (mOrder == cancelOrder) {
                                                                        mOrder = null;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    // The dialog closes right after the request is sent, so the
                                    // user is not blocked while it is pending.
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }
}
