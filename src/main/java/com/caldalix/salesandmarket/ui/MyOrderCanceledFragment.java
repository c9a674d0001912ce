/*
 * Lists the user's cancelled orders by querying with OrderStatus.CANCELED. Delete is its only
 * order action. A click stores the order in mOrder and opens a bottom confirm dialog built in
 * init. Confirming calls OrderUtil.deleteOrder, and a successful reply takes the row out of the
 * adapter's list on the UI thread without reloading. It registers no broadcast receivers, so the
 * list changes only through its own deletions, pull-to-refresh and load-more.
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

public class MyOrderCanceledFragment extends MyOrderBaseFragment {

    /**
     * Null when init ran without an attached activity. The click handler checks for this before
     * showing the dialog.
     */
    private TDialog mTDialogDelete;

    @Override
    void setQueryStatus() {
        // This status goes with every list request. The label is stored alongside it.
        mQueryStatus = OrderStatus.CANCELED;
        mStatusText = "已取消";
    }

    @Override
    void setOnOrderClickListener() {
        mAdapter.setOnOrderClickListener(new OnOrderClickListener() {
            @Override
            public void onOrderClick(Order order, int action) {
                // Stored for the delete dialog, whose confirm handler reads mOrder later.
                mOrder = order;
                // Action code 7 is delete
                switch (action) {
                    case OrderStatus.ACTION_DELETE:
                        if (mTDialogDelete != null) {
                            mTDialogDelete.show();
                        }
                        break;
                    // Every other action code, such as pay or cancel, does nothing in this tab.
                    default:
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
        if (activity != null) {
            // Full width bottom sheet, with clicks wired for the confirm view tv_open_camera and
            // the dismiss view tv_cancel. Its confirm text asks to confirm deleting the order.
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
                                        // The local copy keeps the reply tied to the confirmed
                                        // order, even if a later click reassigns mOrder first.
                                        final Order order = mOrder;
                                        OrderUtil.deleteOrder(mUserId, order.getId(), new OnGsonListener() {
                                            @Override
                                            public void onGson(final String response) {
                                                // The reply is parsed on the callback's thread and
                                                // the UI work is posted through the activity.
                                                // Replies after detachment are dropped.
                                                BaseResult baseResult = new Gson().fromJson(response, BaseResult.class);
                                                FragmentActivity activity = getActivity();
                                                if (activity != null) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The server's msg is shown whether or not the
                                                            // delete succeeded.
                                                            Toast.makeText(mContext, baseResult.msg, Toast.LENGTH_SHORT).show();
                                                            if (baseResult.result == ResponseResult.SUCCESS) {
                                                                List<Order> history = mAdapter.getData();
                                                                if (history != null && !history.isEmpty()) {
                                                                    // The index is read before removal because the
                                                                    // removal notification needs it. mOrder is cleared
                                                                    // if it is still the deleted order, so a later
                                                                    // confirm sends nothing.
                                                                    int index = history.indexOf(order);
                                                                    if (mOrder == order) {
                                                                        mOrder = null;
                                                                    }
                                                                    if (index >= 0) {
                                                                        // Example: with 3 rows and the order at index 0, row
                                                                        // 0 is removed, notifyItemRemoved(0) animates it
                                                                        // out, and notifyItemRangeChanged(0, 1) rebinds the
                                                                        // former row 1. If a refresh has dropped the order,
                                                                        // the index is -1 and nothing is removed.
                                                                        history.remove(index);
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
                                    // The dialog closes immediately, without waiting for the
                                    // server's reply.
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
