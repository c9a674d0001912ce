/*
 * Shows a short preview of a writer's courses as a scrollable tab. Once the host activity is
 * created, the fragment reads the writer_id extra, and getCourses requests the first 5 entries of
 * getOndemandList with type 1. The response becomes a list headed by a TYPE_MORE entry and
 * replaces mList on the UI thread. The adapter's more click opens WriterCourseListActivity for the
 * same writer, which pages through the same endpoint with type 3. Failures and unsuccessful
 * responses leave the list unchanged.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterCourseAdapter;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.data.net.response.WriterCourseResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WriterDetailCoursesFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private RecyclerView mRecyclerView;

    private WriterCourseAdapter mAdapter;
    private List<WriterCourse> mList = new ArrayList<>();

    /**
     * Writer id from the host activity's writer_id extra, 0 when absent; sent as the userId
     * parameter.
     */
    private int mId;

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

    /**
     * Left empty; loading starts from onActivityCreated instead, where the activity's intent is
     * read.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mId = getActivity().getIntent().getIntExtra("writer_id", 0);
        getCourses();
    }

    private void findViews() {
        mRecyclerView = mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WriterCourseAdapter(mList);
        // Passes the writer id on, so the full list loads the same writer's courses.
        mAdapter.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                Intent intent = new Intent(mContext, WriterCourseListActivity.class);
                intent.putExtra("writer_id", mId);
                mContext.startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {

    }

    private void getCourses() {
        LinkedHashMap<String, String> valuesMap = new LinkedHashMap<>();

        // Same endpoint as WriterCourseListActivity but with type 1, page 1 and pageSize 5; this
        // fragment never requests further pages.
        String url = "http://203.0.113.10:80/api/teacher/getOndemandList";
        url = StringUtil.addURLParam(url, "userId", mId + "");
        valuesMap.put("userId", mId + "");
        url = StringUtil.addURLParam(url, "type", "1");
        valuesMap.put("type", "1");
        url = StringUtil.addURLParam(url, "pageNow", "1");
        valuesMap.put("pageNow", "1");
        url = StringUtil.addURLParam(url, "pageSize", "5");
        valuesMap.put("pageSize", "5");
        // sign comes from valuesMap, which holds the other four parameters in the same order as
        // the URL.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(valuesMap));
        LogUtil.w("WRITER_COURSE_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only logged; the list stays empty or keeps its previous contents.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) return;

                WriterCourseResult result = new Gson().fromJson(responseText, WriterCourseResult.class);
                if (result.result != ResponseResult.SUCCESS) return;

                final List<WriterCourse> courses = new ArrayList<>();
                // The TYPE_MORE entry always comes first, so a writer with no courses still shows
                // one entry, and five mapped courses give mList six.
                courses.add(new WriterCourse(WriterCourse.TYPE_MORE, 0, "更多", "", 1, 1, 1, 0));
                courses.addAll(DataMapper.writerCourses(result.data));
                // The fragment may already be detached when the response arrives
                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll(courses);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public View getScrollableView() {
        // Supplies the RecyclerView required by ScrollableHelper.ScrollableContainer.
        return mRecyclerView;
    }

    /**
     * Callback type taken by WriterCourseAdapter.setOnMoreClickListener.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

}
