/*
 * Shows a paged, pull-to-refresh list of the accounts the current user follows, and lets the user
 * unfollow one of them. initView reads the user id from the default shared preferences and calls
 * refresh, which resets the PageController to the first page and calls searchForMore. Scrolling to
 * the end advances the page and calls the same method. The network callbacks post every adapter
 * and spinner change through runOnUiThread, and only while the fragment still has an activity.
 * Tapping a row's follow control stores that row in mFollow and opens a bottom dialog; its confirm
 * button passes the row to unfollow, which removes it from the list once the server reports
 * success.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.FollowAdapter2;
import com.caldalix.salesandmarket.data.bean.Follow;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.FollowResult;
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

public class MyFollowIFollowFragment extends BaseFragment {

    /**
     * Rows asked for per request, sent as the pageSize query parameter.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;

    private FollowAdapter2 mAdapter;

    private View mNoDataView;

    private TDialog mTDialogUnfollow;

    /**
     * Sent as userId in both the list and the unfollow requests. It is 0 when the preference was
     * never written.
     */
    private int mUserId;

    /**
     * Shared by refresh, load-more and the failure path: it holds the current page and the total
     * page count reported by the server.
     */
    private PageController mPageController = new PageController();

    /**
     * The row picked for unfollowing. It is set just before the dialog is shown and read by the
     * dialog's confirm button.
     */
    private Follow mFollow;

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();

        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        // SwipeRefreshLayout does not call its refresh listener when the spinner is turned on from
        // code, so refresh is called directly after showing it.
        mSrl.setRefreshing(true);
        refresh();
    }

    /**
     * Left empty because loading starts from initView instead.
     */
    @Override
    protected void getDataFromServer() {}

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the list's parent so it gets layout params, but not attached
        // (attachToRoot is false); the adapter shows it when the data is empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);

        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Built once, only when an activity exists, and reused for every unfollow; the dialog
            // fills the screen width and sits at the bottom.
            mTDialogUnfollow = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_unfollow)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_album, R.id.tv_cancel)
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_cancel:
                                    tDialog.dismiss();
                                    break;

                                // This button acts as the confirm action. The null check covers a
                                // dialog shown before any row was chosen.
                                case R.id.tv_open_album:
                                    if (null != mFollow) {
                                        unfollow(mFollow);
                                    }
                                    tDialog.dismiss();
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .create();
        }
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new FollowAdapter2();
        // The page is advanced before the request; onLoadFailed steps it back if that page fails,
        // so the next scroll asks for the same page again.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setOnMyFollowClickListener(new Follow.OnMyFollowClickListener() {
            @Override
            public void onMyFollowClick(Follow follow) {
                mFollow = follow;
                mTDialogUnfollow.show();
            }

            @Override
            public void onSeeFollowClick(Follow follow) {
                Intent intent = new Intent(mContext, WriterDetailActivity.class);
                // The followee's id is passed as writer_id so the detail screen opens for the
                // followed account.
                intent.putExtra("writer_id", follow.getFolloweeId());
                startActivity(intent);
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
        mPageController.firstPage();
        // Turned off during a refresh so that scrolling cannot start a second page request; the
        // success path turns it back on only when more pages remain.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // Every query parameter is also put into this map in the same order, because LinkedHashMap
        // keeps insertion order. The sign value is computed from the map and appended last, so it
        // is not part of its own input.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String address = "http://203.0.113.10:80/api/account/getFollowList";
        address = StringUtil.addURLParam(address, "userId", "" + mUserId);
        params.put("userId", "" + mUserId);
        address = StringUtil.addURLParam(address, "type", "1");
        params.put("type", "1");
        address = StringUtil.addURLParam(address, "page", "" + mPageController.getCurrentPage());
        params.put("page", "" + mPageController.getCurrentPage());
        address = StringUtil.addURLParam(address, "pageSize", "" + PAGE_SIZE);
        params.put("pageSize", "" + PAGE_SIZE);
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));

        LogUtil.w("I follow", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                onLoadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a string.
                String responseText = response.body().string();

                // A body that is not JSON, or a result other than SUCCESS, takes the same failure
                // path as a network error.
                if (Utility.isJson(responseText)) {
                    FollowResult result = new Gson().fromJson(responseText, FollowResult.class);

                    if (ResponseResult.SUCCESS == result.result) {
                        // The total is stored before hasNextPage is checked on the UI thread.
                        mPageController.setTotalPages(result.totalPage);
                        final List<Follow> beanList = DataMapper.follows(result.data, Follow.LAYOUT_I_FOLLOW);

                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);

                                    // Page 1 replaces the list and later pages append. For
                                    // example, a refresh loads page 1 as new data, and a scroll
                                    // that loads page 2 adds its rows below.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                    }
                                    mAdapter.loadMoreComplete();

                                    // When more pages remain, load-more is switched back on.
                                    // Otherwise loadMoreEnd marks the list as finished, so
                                    // scrolling stops asking for pages.
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                    } else {
                        onLoadFailed();
                    }
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    private void onLoadFailed() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    // Only a failed later page is rolled back. For example, if page 3 fails the
                    // controller returns to 2 and the footer shows a failure. A failed first page
                    // only stops the spinner and keeps the rows already shown.
                    int page = mPageController.getCurrentPage();
                    if (page > 1) {
                        mPageController.previousPage();
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }

    private void unfollow(final Follow follow) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Signed the same way as the list request; the followee id goes in as dataId, and the
        // fixed dataType and favoriteType values are sent as they are.
        String address = "http://203.0.113.10:80/api/account/cancelCollect";
        address = StringUtil.addURLParam(address, "userId", "" + mUserId);
        params.put("userId", "" + mUserId);
        address = StringUtil.addURLParam(address, "dataId", "" + follow.getFolloweeId());
        params.put("dataId", "" + follow.getFolloweeId());
        address = StringUtil.addURLParam(address, "dataType", "5");
        params.put("dataType", "5");
        address = StringUtil.addURLParam(address, "favoriteType", "2");
        params.put("favoriteType", "2");
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));

        LogUtil.w("REMOVE_FROM_FAVORITE", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed; the row stays in the list.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    final BaseResult baseResult = new Gson().fromJson(responseText, BaseResult.class);

                    FragmentActivity activity = getActivity();
                    if (null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The server's message is shown whatever the result; the row is
                                // removed only on SUCCESS.
                                Toast.makeText(mContext, baseResult.msg, Toast.LENGTH_SHORT).show();
                                if (ResponseResult.SUCCESS == baseResult.result) {
                                    List<Follow> oldData = mAdapter.getData();
                                    if (null != oldData && !oldData.isEmpty()) {
                                        // The position is read before removal so that
                                        // notifyItemRemoved points at the old slot. Both indexOf
                                        // and remove match rows through Follow's equals.
                                        int startPosition = oldData.indexOf(follow);
                                        oldData.remove(follow);
                                        mAdapter.notifyItemRemoved(startPosition);
                                        mAdapter.notifyItemRangeChanged(startPosition, 1);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

}
