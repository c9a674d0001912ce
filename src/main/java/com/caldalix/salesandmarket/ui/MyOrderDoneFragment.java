/*
 * Shows the user's finished orders and lets the user delete one after a confirmation dialog at the
 * bottom of the screen. It fills in the base class's hooks: setQueryStatus picks the FINISHED
 * status and its label, setOnOrderClickListener stores the tapped order in mOrder and opens the
 * dialog, and init builds that dialog. On confirm, OrderUtil.deleteOrder sends the request. Its
 * JSON reply is parsed with Gson and shown as a toast on the UI thread, and on success the order
 * is removed from the adapter's list without a reload. This list needs no broadcast-driven
 * refresh, so both broadcast hooks are empty.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v4.app.FragmentActivity;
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

public class MyOrderDoneFragment extends MyOrderBaseFragment {
    /**
     * Delete confirmation dialog built in init. It stays null if init ran while no activity was
     * attached, and then delete taps do nothing.
     */
    private TDialog mTDialogDelete;
    @Override
    void setQueryStatus() {
        // FINISHED selects which orders the base class lists; the label means "completed".
        mQueryStatus = OrderStatus.FINISHED;
        mStatusText = "已完成";
    }

    @Override
    void setOnOrderClickListener() {
        mAdapter.setOnOrderClickListener(new OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order, int action) {
                // The tapped order goes into the shared mOrder field because the dialog's confirm
                // handler gets no order argument and reads it from there.
                mOrder = order;
                switch (action) {
                    case OrderStatus.ACTION_DELETE://删除订单
                        if (mTDialogDelete != null) {
                            mTDialogDelete.show();
                        }
                        break;
                    default: break;
                }
            }
        });
    }

    @Override
    void regiterMyBroadcast() {

    }

    @Override
    void unRegiterMyBroadcast() {

    }

    @Override
    void init() {
        FragmentActivity activity = getActivity();
        // Without an activity the builder cannot size the dialog to the screen width, so the
        // dialog is not built at all.
        if (activity != null) {
            //已完成订单删除，确认
            mTDialogDelete = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            // The shared layout's tv_open_camera view acts as the confirm button,
                            // and its text is replaced with the delete prompt.
                            viewHolder.setText(R.id.tv_open_camera, "确认删除订单？");
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            // Cancel only dismisses the dialog. Confirm sends the delete request
                            // and dismisses the dialog at once, without waiting for the reply.
                            switch (view.getId()) {
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                                case R.id.tv_open_camera:
                                    if (mOrder != null) {
                                        // The order is captured in a final local because the user
                                        // may tap another order before the reply arrives, which
                                        // changes mOrder.
                                        final Order deletedOrder = mOrder;
                                        OrderUtil.deleteOrder(mUserId, deletedOrder.getId(), new OnGsonListener() {
                                            @Override
                                            public void onGson(String jsonString) {
                                                // The callback may run off the main thread, so only
                                                // parsing happens here. The code uses just the msg
                                                // and result fields.
                                                final BaseResult result = new Gson().fromJson(jsonString, BaseResult.class);
                                                FragmentActivity activity = getActivity();
                                                // A detached fragment has no activity, so the reply
                                                // is dropped with no toast and no list update.
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The server's message is shown whether or not the
                                                            // delete succeeded.
                                                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                                                            if (result.result == ResponseResult.SUCCESS) {
                                                                List<Order> list = mAdapter.getData();
                                                                if (list != null && !list.isEmpty()) {
                                                                    // The index is read before removal because the order
                                                                    // is gone afterwards. indexOf and remove both match
                                                                    // by equals.
                                                                    int index = list.indexOf(deletedOrder);
                                                                    list.remove(deletedOrder);
                                                                    // index is -1 when the order is no longer in the
                                                                    // list, and then no item animation is sent.
                                                                    if (index >= 0) {
                                                                        mAdapter.notifyItemRemoved(index);
                                                                        // Rebinds the one item that slid into the freed
                                                                        // slot. For example, deleting index 2 of 5 moves the
                                                                        // old index 3 to index 2, and that row is rebound.
                                                                        mAdapter.notifyItemRangeChanged(index, 1);
                                                                    }
                                                                    // mOrder is cleared only if no other order was
                                                                    // tapped since the request was sent, so a newer
                                                                    // selection is kept.
                                                                    if (mOrder == deletedOrder) {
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
                                    // The dialog closes as soon as the request is sent; the result
                                    // appears later as a toast.
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();
        }

    }
}
