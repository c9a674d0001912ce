/*
 * Shows the user's favorited papers in a three-column grid, loaded page by page from a signed HTTP
 * list request, and lets the user remove a paper after confirming in a bottom dialog. initView
 * wires the views, adapter and listeners, reads the stored user id, then calls refresh, which
 * resets to the first page and runs searchForMore. Scrolling to the end advances the shared
 * PageController and calls searchForMore again. Network callbacks arrive off the main thread and
 * post their view updates back through runOnUiThread, but only while the fragment still has an
 * activity. mFavoritePaper carries the item picked in the adapter to the dialog's confirm button.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.FavoritePaperAdapter2;
import com.caldalix.salesandmarket.data.bean.FavoritePaper;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.FavoriteResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyFavoritePaperFragment extends BaseFragment {

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;

    private PageController mPageController = new PageController();
    private static final int PAGE_SIZE = 12;
    private FavoritePaperAdapter2 mAdapter;
    private int mUserId;
    /**
     * Set when a later-page request fails, so the next load-more retries the same page instead of
     * advancing; refresh clears it.
     */
    private boolean mLoadMoreFailed;

    private TDialog mTDialogCancel;
    /**
     * Item picked for removal by the adapter listener and read by the dialog's confirm button; it
     * stays set after the dialog closes.
     */
    private FavoritePaper mFavoritePaper;

    /**
     * Implemented here and handed to the adapter, which reports through it the paper the user
     * wants removed.
     */
    public interface OnRemoveFavoritePaperListener {
        void onRemoveFavoritePaper(FavoritePaper favoritePaper);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bought_products;
    }

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 0 when no id has been stored, and that 0 is then sent as userId.
        mUserId = sp.getInt("user_id", 0);

        // Turned on here because refresh does not turn it on itself; each response path of
        // searchForMore turns it off again.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    protected void getDataFromServer() {

    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated with the RecyclerView's parent for its layout params but not attached, because
        // the adapter shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(
                R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);

        // The dialog is built only while an activity is attached; the remove listener set in
        // setAdapters calls show on this field.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mTDialogCancel = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                // No break: after starting the removal, control falls into the
                                // cancel case, so the dialog is dismissed for both buttons.
                                case R.id.tv_open_camera:
                                    if (mFavoritePaper != null) {
                                        removeFromFavorite(mFavoritePaper);
                                    }
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
    }

    private void setAdapters() {
        mAdapter = new FavoritePaperAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!mLoadMoreFailed) {
                    mPageController.nextPage();
                }
                mLoadMoreFailed = false;
                searchForMore();
            }
        });

        mAdapter.setOnRemoveFavoritePaperListener(new OnRemoveFavoritePaperListener() {
            @Override
            public void onRemoveFavoritePaper(FavoritePaper favoritePaper) {
                mFavoritePaper = favoritePaper;
                mTDialogCancel.show();
            }
        });
        mAdapter.setEmptyView(mNoDataView);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        // Order matters: the page goes back to 1 and load-more is disabled before the request goes
        // out, so scrolling during a refresh cannot ask for page 2; a successful reply re-enables
        // it when more pages exist.
        mLoadMoreFailed = false;
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // Each key and value goes both into the URL and into this insertion-ordered map, which
        // EncryptUtil.Md5Data turns into the sign parameter; sign itself is not in the map and is
        // appended last.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

        String address = "http://203.0.113.1:80/api/account/favoriteList";
        address = StringUtil.addURLParam(address, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "dataType", "1");
        paramMap.put("dataType", "1");
        address = StringUtil.addURLParam(address, "pageNow", mPageController.getCurrentPage() + "");
        paramMap.put("pageNow", mPageController.getCurrentPage() + "");
        address = StringUtil.addURLParam(address, "pageSize", "" + PAGE_SIZE);
        paramMap.put("pageSize", "" + PAGE_SIZE);
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(paramMap));

        LogUtil.w("FAVORITE_LIST", address);

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                FragmentActivity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            // Only a failed later page is marked for retry; a failed first page
                            // just stops the spinner and leaves the current list as it is.
                            if (mPageController.getCurrentPage() > 1) {
                                mLoadMoreFailed = true;
                                mAdapter.loadMoreFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();

                // Bodies that are not JSON, and results other than SUCCESS, go through
                // postStopLoading and are handled like a network failure.
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final FavoriteResult favoriteResult = gson.fromJson(responseText, FavoriteResult.class);

                    if (favoriteResult.result == ResponseResult.SUCCESS) {
                        // The server's page count is what hasNextPage checks below.
                        mPageController.setTotalPages(favoriteResult.totalPage);

                        final List<FavoritePaper> beanList = DataMapper.favorites(favoriteResult.data);

                        FragmentActivity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);

                                    // Page 1 replaces the whole list, so a refresh drops earlier
                                    // items; later pages are appended.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);

                                        if (beanList.size() < PAGE_SIZE) {
                                        }
                                    }

                                    // Clears the adapter's loading state, then either re-enables
                                    // load-more or marks the end; with totalPage 3, pages 1 and 2
                                    // re-enable it and page 3 ends it.
                                    mAdapter.loadMoreComplete();

                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                    } else {
                        postStopLoading(true);
                    }
                } else {
                    postStopLoading(true);
                }
            }
        });
    }

    /**
     * listRequest is true for the list request, where a failed later page is flagged for retry;
     * the removal path passes false, so only the spinner stops.
     */
    private void postStopLoading(final boolean listRequest) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    if (listRequest && mPageController.getCurrentPage() > 1) {
                        mLoadMoreFailed = true;
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }

    /**
     * Sends the signed removal request for one paper, signed the same way as the list request. The
     * server's msg is toasted for any JSON reply, and on SUCCESS the paper is taken out of the
     * adapter's list in place without reloading.
     */
    private void removeFromFavorite(final FavoritePaper favoritePaper) {
        mSrl.setRefreshing(true);
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        String address = "http://203.0.113.1:80/api/account/cancelCollect";
        address = StringUtil.addURLParam(address, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "dataId", favoritePaper.getId() + "");
        paramMap.put("dataId", favoritePaper.getId() + "");
        address = StringUtil.addURLParam(address, "dataType", "1");
        paramMap.put("dataType", "1");
        address = StringUtil.addURLParam(address, "favoriteType", "1");
        paramMap.put("favoriteType", "1");
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(paramMap));

        LogUtil.w("REMOVE_FROM_FAVORITE", address);

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                FragmentActivity activity = getActivity();

                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    final BaseResult baseResult = new Gson().fromJson(responseText, BaseResult.class);

                    FragmentActivity activity = getActivity();

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSrl.setRefreshing(false);
                                Toast.makeText(mContext, baseResult.msg, Toast.LENGTH_SHORT).show();

                                if (baseResult.result == ResponseResult.SUCCESS) {
                                    List<FavoritePaper> beanList = mAdapter.getData();

                                    if(beanList != null && !beanList.isEmpty()) {
                                        // The position is taken before the removal, so the notify
                                        // calls point at the row that was just removed; indexOf
                                        // and remove both rely on FavoritePaper's equals.
                                        int pos = beanList.indexOf(favoritePaper);
                                        beanList.remove(favoritePaper);
                                        mAdapter.notifyItemRemoved(pos);
                                        mAdapter.notifyItemRangeChanged(pos, 1);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    postStopLoading(false);
                }
            }
        });
    }
}
