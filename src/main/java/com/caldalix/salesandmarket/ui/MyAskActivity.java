/*
 * Lists the user's questions in a vertical RecyclerView, fetching PAGE_SIZE items per request.
 * onCreate reads the user id, shows a TDialog and calls refresh, which resets to page one. After
 * that, the adapter's load-more callback advances PageController and calls searchForMore again.
 * Each request is signed from its query parameters and answered on OkHttp's thread, then posts to
 * the UI thread to dismiss the dialog and replace or append rows. On failure the page counter
 * steps back, so the next load-more asks for the same page again.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.AskAdapter2;
import com.caldalix.salesandmarket.data.bean.Ask;
import com.caldalix.salesandmarket.data.net.response.AskListResult;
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

public class MyAskActivity extends BaseActivity {



    /**
     * Sent as pageSize and also included in the signed parameters.
     */
    private static final int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;

    private AskAdapter2 mAdapter;

    private PageController mPageController = new PageController();

    private TDialog mTDialog;

    /**
     * Read from default preferences; if the key is missing it is 0, and that 0 is still sent.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ask);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        setLayoutManagers();
        setAdapters();

        // Must be read before refresh, because searchForMore puts it into the URL and the sign.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);
        mTDialog.show();

        refresh();
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the default divider with the app's separator drawable.
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters() {
        mAdapter = new AskAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so that searchForMore reads the new page
                // number.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void refresh() {
        mPageController.firstPage();
        // Load-more stays off while page one loads, so scrolling cannot start a second request; it
        // is turned back on only after a success where hasNextPage is true.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }


    private void searchForMore() {
        // LinkedHashMap keeps insertion order (userId, pageNow, pageSize), so Md5Data receives the
        // parameters in the same order they appear in the URL; sign is appended last and is not
        // part of its own input.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/account/getInterlocutionList";
        url = StringUtil.addURLParam(url,"userId", mUserId + "");
        map.put("userId",mUserId + "");
        url = StringUtil.addURLParam(url,"pageNow", mPageController.getCurrentPage() + "");
        map.put("pageNow",mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        map.put("pageSize",PAGE_SIZE + "");
        url = StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));

        LogUtil.w("getasks",url);


        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                MyAskActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        // Steps back the nextPage made before the request, so the next load-more
                        // asks for this page again.
                        mPageController.previousPage();
                        mAdapter.loadMoreFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, not the UI thread.
                final String responseText = response.body().string();

                AskListResult askListResult;
                try {
                    // Gson returns null for empty input, which the null check below handles.
                    askListResult = new Gson().fromJson(responseText, AskListResult.class);
                } catch (JsonParseException e) {
                    onLoadFailed();
                    return;
                }

                // A result other than SUCCESS is handled the same way as a parse error.
                if (askListResult != null && askListResult.result == ResponseResult.SUCCESS) {
                    // Set on the background thread before posting, so hasNextPage inside the
                    // runnable already sees the new total.
                    mPageController.setTotalPages(askListResult.totalPage);

                    final List<Ask> beanList = DataMapper.asks(askListResult.data);

                    MyAskActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            // Page one replaces the rows, so a refresh discards old ones, while
                            // later pages append. Example with totalPage 3: after page 1 load-more
                            // is enabled, and after page 3 loadMoreEnd ends paging.
                            if (mPageController.getCurrentPage() > 1) {
                                mAdapter.addData(beanList);
                            } else {
                                mAdapter.setNewData(beanList);
                            }
                            mAdapter.loadMoreComplete();
                            if (mPageController.hasNextPage()) {
                                mAdapter.setEnableLoadMore(true);
                            } else {
                                // Passing false keeps the end-of-list footer visible rather than
                                // hiding it.
                                mAdapter.loadMoreEnd(false);
                            }
                        }
                    });
                } else {
                    onLoadFailed();
                }
            }
        });

    }

    /**
     * Posts to the UI thread because it is called from OkHttp's callback thread; it takes the same
     * steps as onFailure.
     */
    private void onLoadFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mTDialog.dismiss();
                mPageController.previousPage();
                mAdapter.loadMoreFail();
            }
        });
    }
}
