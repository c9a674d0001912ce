/*
 * Shows a two-column grid of writers, fetched page by page from a signed HTTP endpoint, with
 * pull-to-refresh and load-more; tapping a writer opens WriterDetailActivity with that writer's
 * id. onCreate wires views, the layout manager, the adapter and the listeners in that order, then
 * shows the spinner and calls refresh. refresh resets mPageController to the first page; the
 * load-more listener advances the page before calling searchForMore, and onLoadFailed steps it
 * back. The page number captured in searchForMore is compared with the controller on the UI
 * thread, so replies for a page that is no longer current are dropped.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterAdapter2;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.data.net.model.WriterModel;
import com.caldalix.salesandmarket.data.net.response.WriterResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WritersActivity extends BaseActivity {
    /**
     * Sent both as a URL parameter and inside the signed map, so both always carry the same value.
     */
    private static final int PAGE_SIZE = 20;

    private PageController mPageController = new PageController();

    private TDialog mTDialog;
    private WriterAdapter2 mAdapter;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writers);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();

        // refresh uses mAdapter, so it must run after setAdapters. The setup steps also depend on
        // the views found by findViews.
        setLayoutManagers();
        setAdapters();
        setListeners();

        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);

        // Inflated against the recycler's parent without attaching, so it gets layout params. It
        // appears only when the first page comes back empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        GridLayoutManager layoutManager =
                new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void setAdapters() {
        mAdapter = new WriterAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                // The page is advanced before the request so that searchForMore reads the new
                // number; onLoadFailed reverts it if the request fails.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                refresh();
            }
        });

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override public void onSimpleItemClick(BaseQuickAdapter adapter,
                                                    View view, int position) {
                Writer item = (Writer) adapter.getItem(position);
                Intent intent = new Intent(WritersActivity.this, WriterDetailActivity.class);
                intent.putExtra("writer_id", item.getId());
                startActivity(intent);
            }
        });
    }

    private void refresh() {
        mPageController.firstPage();
        // Load-more is turned off so scrolling cannot request a later page while page 1 reloads.
        // The success path turns it back on only when more pages remain.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    /**
     * A failure for a stale page is ignored. When page 1 fails, only the spinner stops and the old
     * rows stay. When a later page fails, for example page 3, the controller goes back to page 2
     * and the adapter shows its load-more failure state.
     */
    private void onLoadFailed(final int page) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (page != mPageController.getCurrentPage()) {
                    return;
                }
                mSrl.setRefreshing(false);
                if (page > 1) {
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    private void searchForMore() {
        // Each parameter goes into the URL and, in the same order, into this map; the map's
        // insertion order is the order Md5Data sees when it computes the sign value.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/teacher/expertList", "IsRecommend", "0");
        map.put("IsRecommend", "0");
        url = StringUtil.addURLParam(url, "page", "" + mPageController.getCurrentPage());
        map.put("page", "" + mPageController.getCurrentPage());
        url = StringUtil.addURLParam(url, "pageSize", "" + PAGE_SIZE);
        map.put("pageSize", "" + PAGE_SIZE);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("WRITER_LIST", url);
        // Captured so that both callbacks can tell whether the reply is still for the current
        // page.
        final int page = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed(page);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's background thread, and all view changes are posted through
                // runOnUiThread. Non-JSON text, a result other than 1, or null data stops the
                // spinner and leaves the list unchanged; a failed later page shows the retry
                // footer. A reply for a page that is no longer current is dropped.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    WriterResult result = new Gson().fromJson(responseText, WriterResult.class);

                    if (result.result == ResponseResult.SUCCESS) {
                        // Feeds hasNextPage below. For example, a totalPage of 3 received on page
                        // 3 ends load-more, while the same value received on page 2 re-enables it.
                        mPageController.setTotalPages(result.totalPage);
                        List<WriterModel> data = result.data;
                        if (null != data) {
                            final List<Writer> beanList = DataMapper.writers(data, Writer.LAYOUT_NORMAL);

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (page != mPageController.getCurrentPage()) {
                                        return;
                                    }
                                    mSrl.setRefreshing(false);

                                    // Later pages are appended to the list. Page 1 replaces the
                                    // list and shows the no-data view when the result is empty.
                                    if (page > 1)
                                        mAdapter.addData(beanList);
                                    else {
                                        mAdapter.setNewData(beanList);
                                        if (beanList.size() == 0) {
                                            LogUtil.w("a", "set empty 1");
                                            mAdapter.setEmptyView(mNoDataView);
                                        }
                                    }

                                    // Clears the loading state before deciding whether to allow
                                    // the next page or mark load-more as ended.
                                    mAdapter.loadMoreComplete();

                                    if (mPageController.hasNextPage())
                                        mAdapter.setEnableLoadMore(true);
                                    else
                                        mAdapter.loadMoreEnd(false);
                                }
                            });
                            return;
                        }
                    }
                }
                onLoadFailed(page);
            }
        });
    }
}
