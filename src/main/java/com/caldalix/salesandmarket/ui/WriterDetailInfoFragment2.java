/*
 * Fetches one writer's profile and shows it as a single row in a vertical RecyclerView. initView
 * finds the list and gives it a linear layout manager and an adapter built over mList.
 * getDataFromServer then reads the writer id from the host activity's intent and calls refresh.
 * refresh signs the writer id and the signed-in user's id with an MD5 sign and sends the request
 * through HttpUtil. On a successful JSON reply it rebuilds mList on the UI thread and notifies the
 * adapter.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.WriterDetailInfoAdapter;
import com.caldalix.salesandmarket.data.bean.WriterDetailInfo;
import com.caldalix.salesandmarket.data.net.model.WriterDetailModel;
import com.caldalix.salesandmarket.data.net.response.WriterDetailResult;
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

public class WriterDetailInfoFragment2 extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private RecyclerView mRecyclerView;

    private WriterDetailInfoAdapter mAdapter;
    /**
     * Backing data for the adapter. It is created with the field so it exists before setAdapters
     * passes it in, and each successful refresh leaves exactly one entry.
     */
    private List<WriterDetailInfo> mList = new ArrayList<>();

    /**
     * Writer whose profile is requested; 0 if the intent has no writer_id extra.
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

    @Override
    protected void getDataFromServer() {
        // Skips loading entirely when the fragment is not attached to an activity, since the
        // writer id comes from the activity's intent.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mId = activity.getIntent().getIntExtra("writer_id", 0);
            refresh();
        }
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        // Vertical, top-to-bottom order, because reverseLayout is false.
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    private void setAdapters() {
        mAdapter = new WriterDetailInfoAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {

    }

    private void refresh() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        int userId = pref.getInt("user_id", 0);

        // Insertion order is kept, so Md5Data sees userId before myUserId, the same order as in
        // the URL.
        LinkedHashMap<String, String> dataMap =  new LinkedHashMap<String, String>();

        String address = "http://203.0.113.10:80/api/teacher/selTeaContent";

        address = StringUtil.addURLParam(address, "userId", "" + mId);
        dataMap.put("userId", "" + mId);

        address = StringUtil.addURLParam(address, "myUserId", "" + userId);
        dataMap.put("myUserId", "" + userId);

        // The sign is computed from the two pairs only and appended last. For example, writer 7
        // and user 3 give {userId=7, myUserId=3} as its input.
        String sign = EncryptUtil.Md5Data(dataMap);
        address = StringUtil.addURLParam(address, "sign", sign);

        LogUtil.w("WRITER_DETAIL", address);

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only printed; the list keeps its previous contents.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Non-JSON replies and non-SUCCESS result codes are ignored.
                if (Utility.isJson(responseText)) {
                    final WriterDetailResult result = new Gson().fromJson(responseText, WriterDetailResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // Null when the fragment was detached before the reply arrived; the list
                        // is then left untouched.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WriterDetailModel detailModel = result.data;

                                    // Clearing first keeps repeated refreshes from stacking
                                    // duplicate rows. Both the change and notifyDataSetChanged
                                    // happen on the UI thread, which is where the adapter reads
                                    // the list.
                                    mList.clear();
                                    // A blank or null nickname, education or industry becomes a
                                    // dash; sex and synopsis are passed through as received.
                                    String nickName = TextUtils.isEmpty(detailModel.nickName) ? "-" : detailModel.nickName;
                                    String education = TextUtils.isEmpty(detailModel.education) ? "-" : detailModel.education;
                                    String industry = TextUtils.isEmpty(detailModel.industry) ? "-" : detailModel.industry;
                                    WriterDetailInfo detailInfo = new WriterDetailInfo(nickName, detailModel.sex, education, industry, detailModel.synopsis);
                                    mList.add(detailInfo);

                                    mAdapter.notifyDataSetChanged();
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
        return mRecyclerView;
    }
}
