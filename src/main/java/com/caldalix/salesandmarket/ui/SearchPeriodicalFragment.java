/*
 * Shows magazine search results as a three-column grid. searchForMore requests one page of
 * magazines for the inherited keywords and the stored user id, then maps the models to Magazine
 * beans. On the UI thread it appends them, or for page 1 replaces the list with a full-width count
 * header followed by the items. Tapping a normal item opens the e-book contents screen when the
 * magazine has an electronic edition and is bought, and otherwise the magazine detail screen. A
 * failed or data-less response stops the refresh spinner and marks load-more as failed.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.PeriodicalAdapter2;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.net.model.MagazineModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.MagazineResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class SearchPeriodicalFragment extends SearchBaseFragment {
    /**
     * User id from default SharedPreferences, 0 when "user_id" was never stored; it is sent as a
     * string with every page request.
     */
    private int mUserId;

    @Override
    protected void initData() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    @Override
    protected void setPageSize() {
        // 30 is a multiple of the 3 grid columns, so a full page fills exactly ten rows and the
        // next page starts on a fresh row.
        mPageSize = 30;
    }

    @Override
    protected void setLayoutManagers() {
        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // data items take one column, the result header spans the full row
                return (mAdapter.getItemViewType(position) == Magazine.LAYOUT_NORMAL) ? 1 : 3;
            }
        });
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new PeriodicalAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Page 1 also holds the count header at position 0, so the type check below
                // ignores taps on it.
                Magazine item = (Magazine) adapter.getItem(position);
                if (item.getItemType() == Magazine.LAYOUT_NORMAL) {
                    // Both flags must hold, so a magazine that has an e-version but is not bought
                    // goes to the detail screen.
                    if (item.isHasEVersion() && item.isBought()){
                        // The contents screen gets the period id, cover URL, title and product id
                        // under these extra keys.
                        Intent intent = new Intent(mContext, EBookContentTableActivity.class);
                        intent.putExtra("PUB_ID", item.getPeriodId());
                        intent.putExtra("IMG_URL", item.getSrc());
                        intent.putExtra("BOOK_NAME", item.getText());
                        intent.putExtra("PRODUCT_ID", item.getId());
                        startActivity(intent);
                    }else {
                        // The detail screen needs only the product id, under the lower-case key
                        // "product_id".
                        Intent intent = new Intent(mContext, MagazineDetailActivity.class);
                        intent.putExtra("product_id", item.getId());
                        startActivity(intent);
                    }

                }
            }
        });
    }

    @Override
    protected void searchForMore() {
        // Page number, page size and user id are turned into decimal strings by concatenation,
        // e.g. page 2 and size 30 become "2" and "30".
        ApiUtil.getChoiceMagazineList(mPageController.getCurrentPage() + "", mPageSize + "",
                "0", "0", mUserId + "", mKeywords, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // The instanceof test guards the cast below; a non-success code or any
                        // other result type falls through to showLoadFailed.
                        if (result.result == ResponseResult.SUCCESS && result instanceof MagazineResult) {
                            final MagazineResult magazineResult = (MagazineResult) result;
                            List<MagazineModel> data = magazineResult.data;
                            if (data != null) {
                                final List<Magazine> beanList =
                                        DataMapper.magazines(data, Magazine.LAYOUT_NORMAL);
                                // getActivity() is null once the fragment is detached, and then
                                // the page is dropped without touching the views.
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSrl.setRefreshing(false);
                                            // Pages after the first are appended, while page 1 (a
                                            // new search or a refresh) replaces all data.
                                            if (mPageController.getCurrentPage() > 1) {
                                                mAdapter.addData(beanList);
                                            } else {
                                                // The header is a LAYOUT_TEXT Magazine whose text
                                                // includes totalCount; inserting it at index 0 keeps
                                                // it first, and the span lookup gives it all 3
                                                // columns.
                                                beanList.add(0, new Magazine(Magazine.LAYOUT_TEXT, 0, "", "共" + magazineResult.totalCount + "条结果", false, false, 1, "0", "", 0, 0.0,0));
                                                mAdapter.setNewData(beanList);
                                            }
                                            // The current load is closed first, and then
                                            // hasNextPage decides whether load-more stays enabled
                                            // or the end-of-list state is shown.
                                            mAdapter.loadMoreComplete();
                                            if (mPageController.hasNextPage()) {
                                                mAdapter.setEnableLoadMore(true);
                                            } else {
                                                mAdapter.loadMoreEnd(false);
                                            }
                                        }
                                    });
                                }
                                // Returning here skips showLoadFailed even when the activity was
                                // gone and nothing was displayed.
                                return;
                            }
                        }
                        showLoadFailed();
                    }
                });
    }

    /**
     * Only stops the spinner and flags load-more as failed; the page controller is left as it is.
     */
    private void showLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    mAdapter.loadMoreFail();
                }
            });
        }
    }

}
