/*
 * Shows a paged list of comments for the lesson whose id is stored in default shared preferences
 * under "LESSON_ID". getDataFromServer registers a local broadcast receiver and then calls
 * refresh, which resets to page one and fetches it. The adapter's load-more callback fetches each
 * following page. Each request puts the query parameters both in the URL and in a map, and a
 * signature over that map is appended to the URL. The JSON reply is mapped to beans and applied on
 * the UI thread. mLoadFailed links the failure callback and the load-more listener, so a retry
 * repeats the page that failed. Tapping a comment broadcasts its id as parent_id.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.CommentAdapter2;
import com.caldalix.salesandmarket.data.bean.Comment1;
import com.caldalix.salesandmarket.data.net.response.CommentResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnIdClickListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 课程评论
 *
 */

public class LessonCommentFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Holds the current page and the total page count: refresh calls firstPage, load-more calls
     * nextPage, and each successful response sets the total.
     */
    private PageController mPageController = new PageController();
    private CommentAdapter2 mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Comments requested per page, sent as the pageSize parameter.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Lesson id, read again on every refresh; it is 0 when none is stored.
     */
    private int mId;
    /**
     * Empty-state view, inflated once and set on the adapter only when page one comes back with no
     * items.
     */
    private View mNoDataView;
    private BroadcastReceiver mReceiver;
    /**
     * Set by a failed request so the next load-more retries the same page instead of advancing. It
     * is cleared before every new request.
     */
    private boolean mLoadFailed;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_view;
    }

    @Override
    protected void getDataFromServer() {
        // Either registered action reloads from page one, so a lesson id newly stored in
        // preferences is picked up.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.RESET_PLAYLIST");
        intentFilter.addAction("com.caldalix.salesandmarket.PLAYING_COURSE_SWITCHED");
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mReceiver, intentFilter);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in getDataFromServer.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
        // The RecyclerView's parent supplies layout parameters; the view is not attached here
        // (attachToRoot is false).
        mNoDataView = getLayoutInflater()
                .inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new CommentAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: the request for page 3 fails and sets the flag. The next load-more
                // skips nextPage, clears the flag and requests page 3 again.
                if (!mLoadFailed) {
                    mPageController.nextPage();
                }
                mLoadFailed = false;
                searchForMore();
            }
        });
        mAdapter.setOnIdClickListener(new OnIdClickListener() {
            @Override
            public void onClick(int id) {
                // Broadcasts the tapped comment's id as parent_id, so a receiver elsewhere can
                // start a reply to that comment.
                Intent intent = new Intent("com.caldalix.salesandmarket.REPLY_COMMENT");
                intent.putExtra("parent_id", id);
                LocalBroadcastManager.getInstance(mContext)
                        .sendBroadcast(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {

    }

    private void refresh() {
        mId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("LESSON_ID", 0);
        mPageController.firstPage();
        mLoadFailed = false;
        // Load-more stays off until page one arrives and the controller reports that a further
        // page exists.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // The map keeps insertion order, so the signature sees the parameters in the same order
        // they are added to the URL.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String address = "http://203.0.113.10:80/api/product/getClassComment";

        address = StringUtil.addURLParam(address, "commentType", "2");
        params.put("commentType", "2");

        address = StringUtil.addURLParam(address, "page", String.valueOf(mPageController.getCurrentPage()));
        params.put("page", String.valueOf(mPageController.getCurrentPage()));

        address = StringUtil.addURLParam(address, "pageSize", String.valueOf(PAGE_SIZE));
        params.put("pageSize", String.valueOf(PAGE_SIZE));

        address = StringUtil.addURLParam(address, "contentId", String.valueOf(mId));
        params.put("contentId", String.valueOf(mId));

        // The signature covers the four entries in params; sign itself is added only to the URL,
        // not to the map.
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("COMMENT_LIST", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the HTTP callback thread. The flag and the adapter are changed only on
                // the main thread, and not at all once the fragment is detached (getActivity
                // returns null).
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadFailed = true;
                            mAdapter.loadMoreFail();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // A body that is not JSON, or a result other than SUCCESS, leaves the list and the
                // load-more state unchanged.
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final CommentResult commentResult = gson.fromJson(responseText, CommentResult.class);
                    if (commentResult.result == ResponseResult.SUCCESS) {
                        // The total is stored before the UI work is posted, so the hasNextPage
                        // check below sees it.
                        mPageController.setTotalPages(commentResult.totalPage);
                        final List<Comment1> beanList = DataMapper.comments(commentResult.data);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Pages after the first are appended. Page one replaces the
                                    // whole list, which discards comments from an earlier lesson.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                        if (beanList.size() == 0) {
                                            mAdapter.setEmptyView(mNoDataView);
                                        }
                                    }
                                    mAdapter.loadMoreComplete();
                                    // While another page exists, load-more is re-enabled;
                                    // otherwise loading is ended so the adapter stops asking for
                                    // more.
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Lets the enclosing scrollable layout check this list's scroll position.
        return mRecyclerView;
    }
}
