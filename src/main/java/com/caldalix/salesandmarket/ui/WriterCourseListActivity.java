/*
 * Shows a writer's full course list in a vertical RecyclerView, loading it page by page from the
 * getOndemandList endpoint with type 3 and 10 items per page. onCreate reads the writer id, sets
 * up the adapter and item clicks, shows a loading dialog and calls refresh, which resets the
 * PageController to its first page. Later pages come from the adapter's load-more callback, which
 * advances the page before calling searchForMore. Each response either replaces the data (first
 * page) or appends it, then re-enables or ends load-more based on hasNextPage; a failed load-more
 * steps the page back so that page can be retried.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterCourseAdapter2;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.data.net.response.WriterCourseResult;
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

public class WriterCourseListActivity extends BaseActivity {

    private static final int PAGE_SIZE = 10;

    private RecyclerView mRecyclerView;
    private WriterCourseAdapter2 mAdapter;
    private View mNoDataView;

    private TDialog mTDialog;

    /**
     * Read from the writer_id extra with 0 as the default, and sent to the server as the userId
     * parameter.
     */
    private int mWriterId;

    /**
     * Shared by the load-more listener, which moves pages on the main thread, and the HTTP
     * callback, which sets the total page count. Its current page decides whether a response
     * replaces the list or appends to it.
     */
    private PageController mPageController = new PageController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writer_course_list);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();

        mWriterId = getIntent().getIntExtra("writer_id", 0);

        setLayoutManagers();
        setAdapters();
        setListeners();

        mTDialog.show();
        refresh();
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.recycler);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);

        // Inflated against the RecyclerView's parent with attachToRoot false, so it takes layout
        // params from that parent but appears only after it is handed to the adapter as its empty
        // view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WriterCourseAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so that searchForMore asks for it. If
                // that request fails, onLoadFailed moves back, so the next load-more asks for the
                // same page again.
                mPageController.nextPage();
                searchForMore();
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                WriterCourse item = (WriterCourse) adapter.getItem(position);

                Intent intent = new Intent(WriterCourseListActivity.this, CourseDetailActivity.class);
                intent.putExtra("product_id", item.getId());
                // True only when classtype equals 1; any other value is passed as false.
                intent.putExtra("is_streaming_course", item.getClasstype() == 1);
                intent.putExtra("COURSE_IMG_URL", item.getSrc());
                startActivity(intent);
            }
        });
    }

    private void refresh() {
        mPageController.firstPage();
        // Load-more stays off while page one loads, so the load-more callback cannot advance the
        // page early; only a successful response that reports further pages turns it back on.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTDialog.dismiss();
                // Only a load-more failure rolls back the page and marks the footer as failed; for
                // the first page the dialog is dismissed and the adapter keeps what it showed.
                if (mPageController.getCurrentPage() > 1) {
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    private void searchForMore() {
        // valuesMap repeats every query parameter added before sign, and LinkedHashMap keeps them
        // in the order they were added to the URL.
        LinkedHashMap<String, String> valuesMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/teacher/getOndemandList";
        url = StringUtil.addURLParam(url, "userId", mWriterId + "");
        valuesMap.put("userId", mWriterId + "");
        url = StringUtil.addURLParam(url, "type", "3");
        valuesMap.put("type", "3");
        url = StringUtil.addURLParam(url, "pageNow", mPageController.getCurrentPage() + "");
        valuesMap.put("pageNow", mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        valuesMap.put("pageSize", PAGE_SIZE + "");
        // sign is computed from valuesMap alone and is not itself put into the map.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(valuesMap));
        LogUtil.w("WRITER_COURSE_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) {
                    onLoadFailed();
                    return;
                }

                WriterCourseResult result = new Gson().fromJson(responseText, WriterCourseResult.class);
                // A non-success result or a missing data field is handled the same way as a
                // network failure.
                if (result.result != ResponseResult.SUCCESS || result.data == null) {
                    onLoadFailed();
                    return;
                }

                // Set on the callback thread before the UI runnable is posted, so hasNextPage
                // below sees the total from this response.
                mPageController.setTotalPages(result.totalPage);

                final List<WriterCourse> beanList = DataMapper.writerCourses(result.data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        // Any page above 1 appends. Otherwise the list is replaced, and an empty
                        // first page, such as zero courses for this writer, shows mNoDataView.
                        if (mPageController.getCurrentPage() > 1) {
                            mAdapter.addData(beanList);
                        } else {
                            mAdapter.setNewData(beanList);
                            if (beanList.size() == 0) {
                                mAdapter.setEmptyView(mNoDataView);
                            }
                        }

                        // Clears the loading footer first. Load-more is then re-enabled while
                        // pages remain; otherwise loadMoreEnd stops further requests.
                        mAdapter.loadMoreComplete();
                        if (mPageController.hasNextPage()) {
                            mAdapter.setEnableLoadMore(true);
                        } else {
                            mAdapter.loadMoreEnd(false);
                        }
                    }
                });
            }
        });
    }
}
