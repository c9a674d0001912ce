/*
 * Shared base for the three voucher tabs. initData reads the user id (0 if absent) and then calls
 * the subclass hook setQueryStatus to pick the tab's query flag. Pages hold 30 items.
 * searchForMore sends the user id, flag, page and page size to ApiUtil.getVoucher, stores the
 * total page count, and turns the query flag into the voucher use flag DataMapper expects before
 * displaying the mapped vouchers.
 */
package com.caldalix.salesandmarket.ui;

import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.VoucherAdapter2;
import com.caldalix.salesandmarket.data.bean.Voucher;
import com.caldalix.salesandmarket.data.net.model.VoucherModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetVoucherResponse;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public abstract class MyVouchersBaseFragment extends RefreshPagingBaseFragment {

    protected int mQueryStatus;
    private int mUserId;


    @Override
    protected void initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        // The hook runs here, after the user id is read; until it runs, mQueryStatus holds its
        // default 0.
        setQueryStatus();
    }

    protected abstract void setQueryStatus();

    @Override
    protected void setPageSize() {
        this.mPageSize = 30;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new VoucherAdapter2();
    }

    @Override
    protected void searchForMore() {
        // All request parameters are sent as strings, built by concatenating with "".
        String userId = "" + mUserId;
        String queryFlag = "" + mQueryStatus;
        String page = "" + mPageController.getCurrentPage();
        String pagesize = "" + mPageSize;
        ApiUtil.getVoucher(userId, queryFlag, page, pagesize, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult res) {
                GetVoucherResponse response = (GetVoucherResponse) res;
                if (response != null && response.result == ResponseResult.SUCCESS) {
                    // The total page count is stored even if the data list is null.
                    mPageController.setTotalPages(response.totalPage);
                    List<VoucherModel> data = response.data;
                    if(data != null) {
                        //QueryFlag 1=未用( 可用) 2=已用 0=过期
                        //Voucher : 1=未用( 可用) 2=已用 3=过期
                        int useFlag = 0;
                        // The two flag schemes differ only for expired vouchers. Tracing it
                        // through: the expired tab's 0 becomes 3, the used tab's 2 stays 2, and
                        // the unused tab's 1 stays 1; any other value leaves useFlag at 0.
                        if(mQueryStatus == 2){
                            useFlag = 2; //已用
                        }else if(mQueryStatus == 1){
                            useFlag = 1; //未用
                        }else if(mQueryStatus == 0){
                            useFlag = 3;
                        }

                        List<Voucher> list = DataMapper.myVouchers(data, useFlag);
                        if(list != null){
                            displayData(list);
                        }
                    }
                }
            }
        });
    }


}
