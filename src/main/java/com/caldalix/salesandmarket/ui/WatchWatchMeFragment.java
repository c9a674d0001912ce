/*
 * Shows a paged, pull-to-refresh list of watch records for the stored user id, fetched from a
 * signed HTTP endpoint. getDataFromServer reads the user id and calls refresh, which resets
 * PageController to the first page and turns off load-more before searchForMore builds the
 * request; reaching the end of the list advances the page and calls searchForMore again. Network
 * callbacks arrive off the UI thread, so every view and adapter change is posted through
 * runOnUiThread. On failure the page counter steps back, so the next load-more asks for the same
 * page. Tapping an item either broadcasts an audio URL for playback elsewhere or shows the text
 * answer in a dialog.
 */
package com.caldalix.salesandmarket.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WatchAdapter2;
import com.caldalix.salesandmarket.data.bean.Watch;
import com.caldalix.salesandmarket.data.net.response.MyWatchResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WatchWatchMeFragment extends BaseFragment {

    /**
     * Items requested per page; the same value is sent and signed as the pageSize parameter.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private WatchAdapter2 mAdapter;
    private View mNoDataView;

    /**
     * Shared paging state: refresh moves it to the first page, load-more advances it, failures
     * step it back, and each successful response stores the total page count that decides whether
     * load-more stays on.
     */
    private PageController mPageController = new PageController();
    /**
     * Read from default shared preferences each time data is requested; 0 when no user id has been
     * saved.
     */
    private int mUserId;

    @Override
    protected void initView() {
        // Order matters: setAdapters uses mNoDataView, which findViews inflates, and setListeners
        // attaches to mSrl, which findViews looks up.
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
        // The spinner is started here for the first load; every response and failure path turns it
        // off on the UI thread.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the recycler's parent with attachToRoot false, so layout params resolve
        // but the adapter, not the parent, holds it as the empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup)
                mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WatchAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before the request so searchForMore sends the next page number; the
                // failure paths call previousPage to undo this.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setOnWatchClickListener(new WatchIWatchFragment.OnWatchClickListener() {
            @Override
            public void onWatchClick(Watch watch) {
                // Answer type 1 is treated as audio; any other type shows the answer text in a
                // dialog.
                if (watch.getAnswerType() == 1) {
                    String musicUrl = watch.getAudioUrl();
                    if (TextUtils.isEmpty(musicUrl)) {
                        Toast.makeText(mContext, "音频资源已损坏", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Playback is left to whatever receiver listens for this local broadcast; this
                    // fragment only passes the URL as the answer_url extra.
                    Intent intent = new Intent("com.caldalix" + ".salesandmarket.PLAY_ANSWER");
                    intent.putExtra("answer_url", musicUrl + "");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    // The empty button listener is enough because an AlertDialog button closes the
                    // dialog by itself.
                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                            .setMessage(watch.getAnswer())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        });
        // The adapter shows this view whenever its data list is empty.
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
        mPageController.firstPage();
        // Load-more is off during a refresh so a scroll cannot request a later page while page 1
        // loads; the success handler turns it back on only if more pages exist.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    /**
     * Shared failure path for non-JSON or unsuccessful responses, called from the OkHttp
     * background thread; it does nothing if the fragment is no longer attached to an activity.
     */
    private void onLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    // Undoes the nextPage from the load-more listener so a retry requests the same
                    // page.
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            });
        }
    }

    private void searchForMore() {
        // Each parameter goes both into the URL and into this insertion-ordered map, and the MD5
        // sign is computed from the map in the order userId, type, pageNow, pageSize. A parameter
        // added only to the URL is left out of the signature.
        LinkedHashMap<String,String> map=new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/getMyAuditList",
                "userId", "" + mUserId);
        map.put("userId",mUserId+"");
        url = StringUtil.addURLParam(url, "type", "2");
        map.put("type","2");
        url = StringUtil.addURLParam(url, "pageNow", "" + mPageController.getCurrentPage());
        map.put("pageNow",mPageController.getCurrentPage()+"");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        map.put("pageSize",PAGE_SIZE+"");
        // The sign parameter is appended last and is not itself part of the signed map.
        url=StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));
        LogUtil.w("I watch", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            mPageController.previousPage();
                            mAdapter.loadMoreFail();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the OkHttp thread; the body is read once into a string before any
                // parsing.
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) {
                    onLoadFailed();
                    return;
                }
                MyWatchResult result = new Gson().fromJson(responseText,
                        MyWatchResult.class);
                if (result.result != ResponseResult.SUCCESS) {
                    onLoadFailed();
                    return;
                }
                // Stored before posting to the UI thread so the hasNextPage check below uses this
                // response's total.
                mPageController.setTotalPages(result.totalPage);
                final List<Watch> beanList = DataMapper.watches(result.data);
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            // Page 1 (a refresh) replaces the whole list; later pages append, e.g.
                            // page 2's ten items go after page 1's ten.
                            if (mPageController.getCurrentPage() > 1) {
                                mAdapter.addData(beanList);
                            } else {
                                mAdapter.setNewData(beanList);
                            }
                            mAdapter.loadMoreComplete();
                            if (mPageController.hasNextPage()) {
                                mAdapter.setEnableLoadMore(true);
                            } else {
                                // No more pages: the adapter marks loading as finished and stops
                                // firing load-more requests.
                                mAdapter.loadMoreEnd(false);
                            }
                        }
                    });
                }
            }
        });
    }
}
