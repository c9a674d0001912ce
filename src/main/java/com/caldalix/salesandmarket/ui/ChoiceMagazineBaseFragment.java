/*
 * Shares the paged magazine list used by both ordering tabs: initData reads the stored user id and
 * has the subclass set the order type, and searchForMore requests the current page of 30 items
 * with that order and user, mapping a successful reply into beans for display. Tapping a row opens
 * the magazine detail screen for that item's id.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ChoiceMagazineAdapter2;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.net.model.MagazineModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.MagazineResult;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public abstract class ChoiceMagazineBaseFragment extends RefreshPagingBaseFragment {

    /**
     * Set by setOrderType in each subclass and sent as the ordering argument of every page
     * request.
     */
    protected int mOrderType;
    protected int mUserId;


    @Override
    protected void initData() {
        final SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Falls back to 0 when no user id is stored.
        mUserId = pref.getInt("user_id", 0);
        // Must run before any page request, since searchForMore sends mOrderType as is and it is 0
        // until set.
        setOrderType();
    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void setPageSize() {
        mPageSize = 30;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ChoiceMagazineAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Magazine item = (Magazine) adapter.getItem(position);
                Intent intent = new Intent(mContext, MagazineDetailActivity.class);
                // The magazine's id is passed as the product_id extra.
                intent.putExtra("product_id", item.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void searchForMore() {
        // Page number and size come from the shared paging state and are sent as strings; the
        // other literal arguments are passed through unchanged.
        ApiUtil.getChoiceMagazineList(mPageController.getCurrentPage() + "", mPageSize + "",
                mOrderType + "", "1", mUserId + "", "", new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // Any other outcome, including a failed result, a different result type or
                        // null data, displays nothing for this page.
                        if (result.result == ResponseResult.SUCCESS && result instanceof MagazineResult) {
                            MagazineResult magazineResult = (MagazineResult) result;
                            List<MagazineModel> data = magazineResult.data;
                            if (data != null) {
                                // Every item is mapped with the normal magazine layout.
                                List<Magazine> beanList = DataMapper.magazines(data, Magazine.LAYOUT_NORMAL);
                                displayData(beanList);
                            }
                        }
                    }
                });
    }

    protected abstract void setOrderType();
}
