/*
 * Shared base for the receipt tabs. It loads one order's invoice items for the signed-in user,
 * filtered by a status each subclass sets in setStatus, and hands them to
 * RefreshPagingBaseFragment through displayData. initData must run before searchForMore because it
 * sets the user id, order id and status that the request uses.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ReceptionProductAdapter2;
import com.caldalix.salesandmarket.data.bean.ReceptionProduct;
import com.caldalix.salesandmarket.data.net.model.ReceptionProductModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ReceptionProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public abstract class MyReceptionListBaseFragment extends RefreshPagingBaseFragment {
    protected int mUserId, mOrderId;
    protected String mStatus;

    @Override
    protected void initData() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserId = preferences.getInt("user_id", 0);
        // Needs arguments to be set: MyReceptionListActivity gives each tab a bundle that carries
        // ORDER_ID.
        mOrderId = getArguments().getInt(MyReceptionListActivity.ORDER_ID);
        // The subclass's status is set here, before any request can use it.
        setStatus();
    }

    protected abstract void setStatus();

    @Override
    protected void setPageSize() {
        // The base class pages the list 30 items at a time.
        mPageSize = 30;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ReceptionProductAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // The request carries only the user id, the order id and the status, each converted to a
        // string.
        ApiUtil.getInvoiceList(mUserId + "", mOrderId + "", "" + mStatus, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // Unsuccessful replies and replies of any other response type are ignored, so the
                // list keeps what it already shows.
                if (result.result != ResponseResult.SUCCESS || !(result instanceof ReceptionProductResult)) {
                    return;
                }
                ReceptionProductResult rResult = (ReceptionProductResult) result;
                List<ReceptionProductModel> models = rResult.data;
                // A null model list or a null mapping result also ends the call without touching
                // the display.
                if (models == null) {
                    return;
                }
                List<ReceptionProduct> list = DataMapper.receptionProducts(models);
                if (list == null) {
                    return;
                }
                displayData(list);
            }
        });    }
}
