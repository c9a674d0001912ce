/*
 * Shows the shipping bills queried with status "0" and lets the user confirm receipt of the ones
 * they tick. Tapping a bill flips its isChecked flag and adds it to or removes it from
 * mCheckedBillList. The button handler then joins the ticked ids into mInvoiceIds, stops with a
 * toast if none are ticked, and otherwise calls ApiUtil.confirmReception behind a loading dialog.
 * When the reply arrives it hops to the UI thread, shows the server message and reloads this list.
 * It also sends the ON_GOODS_RECEIVED local broadcast so the confirmed tab reloads too.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ShippingBillAdapter2;
import com.caldalix.salesandmarket.data.bean.ShippingBill;
import com.caldalix.salesandmarket.data.net.model.ShippingBillModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ShippingBillResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.util.ArrayList;
import java.util.List;

public class MyReceptionListConfirmFragment extends MyReceptionListBaseFragment {

    /**
     * Loading dialog shown while the confirm request runs; it is built at the end of handleViews,
     * before any click can use it.
     */
    private TDialog mTDialog;

    /**
     * 发货单id集合
     */
    private String mInvoiceIds;

    /**
     * Ticked bills in the order they were ticked; this order sets the order of ids in mInvoiceIds.
     * It is cleared in refresh so ticks do not carry over into a reloaded list.
     */
    private List<ShippingBill> mCheckedBillList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler_button;
    }

    @Override
    protected void setStatus() {
        this.mStatus = "0";
    }

    @Override
    protected void initAdapter() {
        this.mAdapter = new ShippingBillAdapter2();

        ((ShippingBillAdapter2)this.mAdapter)
                .setOnBillCheckedListener(new ShippingBillAdapter2.OnBillCheckedListener() {
            @Override
            public void onBillCheckedListener(ShippingBill bill) {

                // Toggle: a ticked bill is unticked and dropped, an unticked one is ticked and
                // added. The contains checks keep the list free of duplicates; contains, remove
                // and indexOf all go through ShippingBill's equals.
                if(bill.isChecked){
                    bill.isChecked = false;
                    if(mCheckedBillList.contains(bill)){
                        mCheckedBillList.remove(bill);
                    }

                }else {
                    bill.isChecked = true;
                    if(!mCheckedBillList.contains(bill)){
                        mCheckedBillList.add(bill);
                    }
                }

                // Redraws only the row of the toggled bill, found by its position in the adapter's
                // data.
                List<ShippingBill> list = mAdapter.getData();
                int index = list.indexOf(bill);
                mAdapter.notifyItemChanged(index);
            }
        });
    }

    @Override
    protected void handleViews() {
        ((Button)this.mView.findViewById(R.id.btn)).setText("确认收货");
        ((Button)this.mView.findViewById(R.id.btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds mInvoiceIds from the current ticks. It must run before isSubmitOk,
                // which reads that field; with nothing ticked the id string is empty and no
                // request is sent.
                setData();
                if(!isSubmitOk()){
                    return;
                }

                mTDialog.show();
                ApiUtil.confirmReception(""+mUserId, ""+ mInvoiceIds, ""+mOrderId, new OnGsonObjListener() {
                    @Override
                    public void onGson(final BaseResult result) {

                        // The reply is handled on the UI thread. If the fragment is no longer
                        // attached to an activity, the reply is ignored.
                        FragmentActivity activity = getActivity();
                        if(activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    mTDialog.dismiss();

                                    Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();

                                    // The overridden refresh reloads the list and also clears
                                    // mCheckedBillList.
                                    refresh();

                                    //为了让另一个分页刷新数据，发送广播
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(new Intent("com.caldalix.salesandmarket.ON_GOODS_RECEIVED"));
                                }
                            });
                        }
                    }
                });
            }
        });

        //showLoading
        mTDialog = Utility.createTDialog(getChildFragmentManager(), false);
    }


    @Override
    protected void searchForMore() {
        // Fetches bills with this tab's status. Data is shown only when the result is SUCCESS, is
        // a ShippingBillResult, and both the model list and the mapped list are non-null;
        // otherwise nothing is displayed.
        ApiUtil.getInvoiceList(""+mUserId, ""+mOrderId, ""+ mStatus, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if(result.result == ResponseResult.SUCCESS && result instanceof ShippingBillResult){
                    ShippingBillResult response = (ShippingBillResult) result;
                    List<ShippingBillModel> models = response.data;
                    if(models != null){
                        List<ShippingBill> list = DataMapper.shippingBills(models);
                        if(list != null){
                            displayData(list);
                        }
                    }
                }
            }
        });
    }


    @Override
    public void refresh() {
        super.refresh();
        mCheckedBillList.clear();
    }

    /**
     * Joins the ticked bill ids with commas, adding a comma before every entry except the first.
     * For example, ticking ids 12 and then 7 gives "12,7", and nothing ticked gives "".
     */
    private void setData(){
        StringBuilder sb = new StringBuilder();

        int len = mCheckedBillList.size();
        for(int i=0; i<len; i++){
            ShippingBill bill = mCheckedBillList.get(i);
            if(i>0){
                sb.append(",");
            }
            sb.append(bill.id);
        }

        this.mInvoiceIds = sb.toString();
    }

    private boolean isSubmitOk(){
        // TextUtils.isEmpty is true for both null and "", so a submit before any setData call is
        // blocked as well.
        if(TextUtils.isEmpty(mInvoiceIds)){
            Toast.makeText(mContext, "请选择发货单", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
