/*
 * Lists the user's orders using query status -1 and turns the adapter's per-order action buttons
 * into screens or confirm dialogs. A click stores the order in mOrder. Cancel and delete then go
 * through bottom confirm dialogs built once in init. Their confirm handlers call OrderUtil, parse
 * the reply with Gson and patch the adapter's list on the UI thread instead of reloading it. Pay
 * and delivery confirmation open other activities. A local broadcast receiver, registered when the
 * base class starts loading and removed in onDestroy, reloads from page one whenever one of four
 * order-changing actions is sent.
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

public class MyOrderAllFragment extends MyOrderBaseFragment {

    /**
     * Kept in a field so unRegiterMyBroadcast removes the same instance that was registered.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Both stay null when init runs without an attached activity, which is why the click handler
     * checks them before calling show.
     */
    private TDialog mTDialogCancel;
    private TDialog mTDialogDelete;

    @Override
    void setQueryStatus() {
        // Called first in initView, so this status is set before any list request sends
        // mQueryStatus as its status parameter. The value matches the base class default.
        mQueryStatus = -1;
        mStatusText = "all";
    }

    @Override
    void setOnOrderClickListener() {
        mAdapter.setOnOrderClickListener(new OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order, int action) {
                // Stored for the confirm dialogs, whose handlers run later and read mOrder rather
                // than receiving the order directly.
                mOrder = order;
                // Action codes: 1 pay, 2 cancel, 5 receptions, 7 delete
                switch (action) {
                    case OrderStatus.ACTION_CANCEL:
                        if (mTDialogCancel != null) {
                            mTDialogCancel.show();
                        }
                        break;
                    case OrderStatus.ACTION_PAY:
                        // PayActivity gets the order's pay log id and pay price, and the entry
                        // constant marks the order list as the caller.
                        Intent intent = new Intent(mContext, PayActivity.class);
                        intent.putExtra("pay_log_id", order.getPayLogId());
                        intent.putExtra("amount", order.getPayPrice());
                        intent.putExtra("entry", PayActivity.ENTRY_ORDER_LIST);
                        mContext.startActivity(intent);
                        break;
                    case OrderStatus.ACTION_DELETE:
                        if (mTDialogDelete != null) {
                            mTDialogDelete.show();
                        }
                        break;
                    case OrderStatus.ACTION_CONFIRM_DELIVERY:
                        Intent intent1 = new Intent(mContext, MyReceptionListActivity.class);
                        intent1.putExtra("ORDER_ID", order.getId());
                        mContext.startActivity(intent1);
                        break;
                    // Any other action code is ignored.
                    default:
                }
            }
        });
    }

    @Override
    void regiterMyBroadcast() {
        // The intent's extras are ignored. Any matching action reloads the whole list from page
        // one through refresh, which also disables load-more until the reply arrives.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.REFRESH_ORDER_LIST_AFTER_PAYMENT");
        filter.addAction("com.caldalix.salesandmarket.ON_GOODS_RECEIVED");
        filter.addAction("com.caldalix.salesandmarket.ORDER_CANCELLED");
        filter.addAction("com.caldalix.salesandmarket.ORDER_DELETED");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, filter);
    }

    @Override
    void unRegiterMyBroadcast() {
        // Guards the case where regiterMyBroadcast never ran, for example when the fragment is
        // destroyed before getDataFromServer is called.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        }
    }

    @Override
    void init() {
        // The dialogs need the activity for the full screen width. If the fragment is detached
        // here, neither dialog is built and cancel or delete clicks do nothing.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Cancel confirm sheet: full width at the bottom, with clicks wired for the confirm
            // view tv_open_camera and the dismiss view tv_cancel.
            mTDialogCancel = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            // The shared layout's confirm text is replaced with a question asking
                            // to confirm cancelling the order.
                            viewHolder.setText(R.id.tv_open_camera, "确认取消订单？");
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_open_camera:
                                    if (mOrder != null) {
                                        // Status 6 marks the order as cancelled
                                        final Order order = mOrder;
                                        // The local copy keeps the reply tied to the order that
                                        // was confirmed, even if another click reassigns mOrder
                                        // before the server answers.
                                        OrderUtil.setOrderStatus(mUserId, order.getId(), OrderStatus.CANCELED, new OnGsonListener() {
                                            @Override
                                            public void onGson(final String response) {
                                                // The reply is parsed on the callback's thread and
                                                // the UI work is posted through the activity. A
                                                // reply arriving after the fragment is detached is
                                                // dropped.
                                                BaseResult baseResult = new Gson().fromJson(response, BaseResult.class);
                                                FragmentActivity activity = getActivity();
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The server's msg is shown for both success and
                                                            // failure.
                                                            Toast.makeText(mContext, baseResult.msg, Toast.LENGTH_SHORT).show();
                                                            if (baseResult.result == ResponseResult.SUCCESS) {
                                                                List<Order> history = mAdapter.getData();
                                                                if (history != null && !history.isEmpty()) {
                                                                    // The clicked object is changed in place and only
                                                                    // its row is rebound, with no new request. indexOf
                                                                    // matches by Order.equals. If a refresh has since
                                                                    // replaced the list, the index is -1 and no row is
                                                                    // notified.
                                                                    order.setOrderStatus(OrderStatus.CANCELED);
                                                                    int index = history.indexOf(order);
                                                                    if (index >= 0) {
                                                                        mAdapter.notifyItemChanged(index);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    // The dialog closes right away, without waiting for the reply,
                                    // and mOrder is left as it was.
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();

            // Delete confirm sheet: same layout and wiring as the cancel sheet. It differs only in
            // the request it sends and in how the list is updated.
            mTDialogDelete = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            viewHolder.setText(R.id.tv_open_camera, "确认删除订单？");
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_open_camera:
                                    if (mOrder != null) {
                                        final Order order = mOrder;
                                        OrderUtil.deleteOrder(mUserId, order.getId(), new OnGsonListener() {
                                            @Override
                                            public void onGson(final String response) {
                                                BaseResult baseResult = new Gson().fromJson(response, BaseResult.class);
                                                FragmentActivity activity = getActivity();
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(mContext, baseResult.msg, Toast.LENGTH_SHORT).show();
                                                            if (baseResult.result == ResponseResult.SUCCESS) {
                                                                List<Order> history = mAdapter.getData();
                                                                if (history != null && !history.isEmpty()) {
                                                                    // The index is read before removal because the
                                                                    // notification below needs the row's old position.
                                                                    // remove(order) drops the first equal element.
                                                                    int index = history.indexOf(order);
                                                                    history.remove(order);
                                                                    // mOrder is cleared only if no newer click has
                                                                    // replaced it, so a later confirm does not send a
                                                                    // request for the deleted order.
                                                                    if (mOrder == order) {
                                                                        mOrder = null;
                                                                    }
                                                                    if (index >= 0) {
                                                                        // Example: with 5 rows and the order at index 2, the
                                                                        // row is removed, notifyItemRemoved(2) animates the
                                                                        // gap, and notifyItemRangeChanged(2, 1) rebinds the
                                                                        // former row 3, which now sits at position 2.
                                                                        mAdapter.notifyItemRemoved(index);
                                                                        mAdapter.notifyItemRangeChanged(index, 1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }
}
