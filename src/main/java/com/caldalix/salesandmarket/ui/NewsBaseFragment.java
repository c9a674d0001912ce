/*
 * Fills a paged, vertical news list for one category. Its base-class hooks set a page size of 10,
 * a LinearLayoutManager and a NewsAdapter2. searchForMore asks the server for the current page of
 * mCatId and hands the mapped News items to displayData.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.adapter.NewsAdapter2;
import com.caldalix.salesandmarket.data.bean.News;
import com.caldalix.salesandmarket.data.net.model.NewsListModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.NewsListResult;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 营销资讯 基础fragment
 */

public class NewsBaseFragment extends RefreshPagingBaseFragment {

    /**
     * Category sent with every list request. NewsActivity sets it right after construction; it is
     * 0 if never set.
     */
    private int mCatId;

    public void setCatId(int catId) {
        this.mCatId = catId;
    }


    @Override
    protected void setPageSize() {
        mPageSize = 10;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new NewsAdapter2();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // The page number comes from mPageController, so each call loads whichever page the
        // controller is on.
        ApiUtil.newsList(String.valueOf(mCatId),
                String.valueOf(mPageController.getCurrentPage()),
                String.valueOf(mPageSize),
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        NewsListResult remoteResult = (NewsListResult) result;
                        if (remoteResult == null || remoteResult.result != ResponseResult.SUCCESS) {
                            return;
                        }
                        // Total pages is stored before the null-data check, so the paging limit
                        // updates even when a response carries no items.
                        mPageController.setTotalPages(remoteResult.totalPage);
                        List<NewsListModel> list = remoteResult.data;
                        if (list == null) {
                            return;
                        }
                        List<News> newsList = new ArrayList<>();
                        // Null entries are dropped; for example, a page of 10 with one null entry
                        // displays 9 items.
                        for (NewsListModel m : list) {
                            if (m == null) {
                                continue;
                            }
                            newsList.add(new News(m.contentId, m.picUrl, m.title, m.summary));
                        }
                        displayData(newsList);
                    }
                });
    }
}
