/*
 * Paged list of bought demand courses, with pull-to-refresh, load-more and a study action per
 * course. refresh resets PageController to the first page and calls searchForMore, which sends a
 * signed order request for the current page. The reply replaces the adapter data on page 1 or
 * appends to it on later pages. Each reply carries the page it asked for and is dropped if the
 * current page has moved on, so a stale reply never overwrites newer data. Tapping study fetches
 * the course's lessons and opens the audio player on the first lesson hour, after storing its URL
 * and ids in shared preferences.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ProductAdapter2;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.data.net.model.LessonHourModel;
import com.caldalix.salesandmarket.data.net.model.LessonModel;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.PreciousType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGetLessonsListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BoughtDemandCourseFragment extends BaseFragment {
    /**
     * Sent as pageSize; the total page count comes back in each successful reply.
     */
    private static final int PAGE_SIZE = 10;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private ProductAdapter2 mAdapter;
    private View mNoDataView;
    private int mUserId;
    private PageController mPageController = new PageController();
    private TDialog mTDialogLoading;
    /**
     * Set when a later page fails, so the next load-more retries the same page instead of
     * advancing.
     */
    private boolean mLoadMoreFailed;

    @Override
    protected void initView() {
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
        // The user id is read here before the first request and defaults to 0.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
        // Set by hand because setRefreshing called from code does not fire onRefresh.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
        // Inflated against the RecyclerView's parent without attaching, so it gets layout params
        // for that parent; the adapter shows it while it has no items.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mTDialogLoading = Utility.createTDialog(getChildFragmentManager(), true);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new ProductAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 2 fails and sets the flag, so the next request skips nextPage and
                // asks for page 2 again; after that succeeds the next request advances to 3.
                if (!mLoadMoreFailed) {
                    mPageController.nextPage();
                }
                // Cleared before each request, so only a new failure in onLoadFailed can set it
                // again.
                mLoadMoreFailed = false;
                searchForMore();
            }
        });
        mAdapter.setEmptyView(mNoDataView);
        mAdapter.setOnBoughtDemandCourseStudyClickListener(new ProductAdapter2.OnBoughtDemandCourseStudyClickListener() {
            @Override
            public void onStudyClick(final int courseId) {
                mTDialogLoading.show();
                Utility.getLessons(courseId, mUserId, new OnGetLessonsListener() {
                    @Override
                    public void onGetLessons(final LessonModel lesson) {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialogLoading.dismiss();
                                    // When the lesson or its list is null or empty, the dialog
                                    // closes and nothing else happens.
                                    if (lesson != null && lesson.list != null && !lesson.list.isEmpty()) {
                                        //取第一个课时播放
                                        LessonHourModel lessonHour = lesson.list.get(0);
                                        if (lessonHour != null) {
                                            SharedPreferences sharePreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                                            int lastLessonId = sharePreferences.getInt("LESSON_ID", 0);
                                            int lessonId = lessonHour.hourId;
                                            Intent intent = new Intent(mContext, LessonAudioPlayerActivity.class);
                                            // Instant play is requested only when the chosen
                                            // lesson differs from the last one saved; e.g. saved
                                            // 12 and chosen 12 gives false.
                                            intent.putExtra("IS_INSTANT_PLAY", lastLessonId != lessonId);
                                            SharedPreferences.Editor editor = sharePreferences.edit();
                                            editor.putString("AUDIO_URL", lessonHour.videoUrl);
                                            editor.putInt("COURSE_ID", courseId);
                                            editor.putInt("LESSON_ID", lessonId);
                                            // commit finishes before startActivity, so the new URL
                                            // and ids are already stored when the player opens.
                                            editor.commit();
                                            mContext.startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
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
        // Load-more is turned off while page 1 reloads; it is turned on again only after a success
        // that has more pages.
        mAdapter.setEnableLoadMore(false);
        // A retry flag left over from an earlier failure would otherwise stop the first load-more
        // after the refresh from advancing.
        mLoadMoreFailed = false;
        searchForMore();
    }

    private void onLoadFailed(final int page) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Errors for a page that is no longer current are ignored, e.g. a page 3
                    // failure that arrives after a refresh reset to page 1.
                    if (page != mPageController.getCurrentPage()) {
                        return;
                    }
                    mSrl.setRefreshing(false);
                    // Only later pages mark load-more as failed; a page 1 failure just stops the
                    // spinner and keeps the old rows.
                    if (page > 1) {
                        mLoadMoreFailed = true;
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }

    private void searchForMore() {
        //调用接口
        //记录目前调用接口参数的map = key：参数的参数的名字，value：参数的值
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/order/getOrders";
        //用户Id
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        map.put("userId", mUserId + "");
        //产品类型：点播课
        url = StringUtil.addURLParam(url, "producttype", "4");
        map.put("producttype", "4");
        //页码
        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        map.put("page", mPageController.getCurrentPage() + "");
        //数量大小
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        map.put("pageSize", PAGE_SIZE + "");
        //签名
        String sign = EncryptUtil.Md5Data(map);
        url = StringUtil.addURLParam(url, "sign", sign);
        //记录目前调用接口名称和URL的日志
        LogUtil.w("PRECIOUS_LIST", url);
        // Captured now so the callbacks can check whether their reply still matches the current
        // page.
        final int page = mPageController.getCurrentPage();
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed(page);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (Utility.isJson(result)) {
                    final ProductResult productResult = new Gson().fromJson(result, ProductResult.class);
                    if (productResult.result == ResponseResult.SUCCESS) {
                        // The total is stored before the data check, so hasNextPage below uses
                        // this reply's count.
                        mPageController.setTotalPages(productResult.totalPage);
                        if (productResult.data != null) {
                            // The mapping runs on the callback thread before anything is posted to
                            // the UI thread.
                            final List<Product> beanList = DataMapper.preciousList(productResult.data, "学习", PreciousType.DEMAND_COURSE, false);
                            final FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (page != mPageController.getCurrentPage()) {
                                            return;
                                        }
                                        mSrl.setRefreshing(false);
                                        // Page 1 replaces the data, so a refresh drops old rows;
                                        // later pages append.
                                        if (page > 1) {
                                            mAdapter.addData(beanList);
                                        } else {
                                            mAdapter.setNewData(beanList);
                                        }
                                        mAdapter.loadMoreComplete();
                                        // When hasNextPage is false, loadMoreEnd stops further
                                        // load-more requests.
                                        if (mPageController.hasNextPage()) {
                                            mAdapter.setEnableLoadMore(true);
                                        } else {
                                            mAdapter.loadMoreEnd(false);
                                        }
                                    }
                                });
                            }
                            // Returning here keeps the shared failure path below for non-JSON
                            // bodies, unsuccessful results and null data only.
                            return;
                        }
                    }
                }
                // Reached for a non-JSON body, a non-success result or null data, and reported the
                // same way as a network failure.
                onLoadFailed(page);
            }
        });
    }
}
