/*
 * Shows one writer's profile as five labelled text lines inside a scroll view. Once the host
 * activity exists, the writer id is read from its intent, and refresh builds a request URL. The
 * URL carries that id, the signed-in user's id from default shared preferences, and an MD5 sign
 * over both, and refresh sends it through HttpUtil. The OkHttp callback runs off the main thread
 * and parses the JSON reply with Gson. On a success code it switches to the UI thread to fill the
 * text views located in initView.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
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
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class WriterDetailInfoFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private ScrollView mScroll;
    private TextView mTxtNickname;
    private TextView mTxtGender;
    private TextView mTxtEducation;
    private TextView mTxtIndustry;
    private TextView mTxtSummary;

    /**
     * Writer whose profile is shown; 0 when the intent carries no writer_id extra.
     */
    private int mId;

    @Override
    protected void initView() {
        findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_writer_detail_info;
    }

    /**
     * Left empty; loading starts from onActivityCreated instead, where the host activity's intent
     * is available.
     */
    @Override
    protected void getDataFromServer() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mId = getActivity().getIntent().getIntExtra("writer_id", 0);
        // The reply later writes into the text views, so findViews must already have assigned them
        // by the time the response arrives.
        refresh();
    }

    private void findViews() {
        mScroll = (ScrollView) mView.findViewById(R.id.scroll);
        mTxtNickname = (TextView) mView.findViewById(R.id.txt_nickname);
        mTxtGender = (TextView) mView.findViewById(R.id.txt_gender);
        mTxtEducation = (TextView) mView.findViewById(R.id.txt_education);
        mTxtIndustry = (TextView) mView.findViewById(R.id.txt_industry);
        mTxtSummary = (TextView) mView.findViewById(R.id.txt_summary);
    }

    private void refresh() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Current user's id; 0 if none was ever stored.
        int userId = pref.getInt("user_id", 0);

        // LinkedHashMap keeps insertion order, so Md5Data receives userId then myUserId, the same
        // order in which these pairs are appended to the URL.
        LinkedHashMap<String, String> dataMap =  new LinkedHashMap<String, String>();

        String address = "http://203.0.113.10:80/api/teacher/selTeaContent";

        address = StringUtil.addURLParam(address, "userId", "" + mId);
        dataMap.put("userId", "" + mId);

        address = StringUtil.addURLParam(address, "myUserId", "" + userId);
        dataMap.put("myUserId", "" + userId);

        // The sign covers only the two map pairs, not itself. For example, mId 12 and user 5 give
        // the map {userId=12, myUserId=5}, and its digest becomes the third URL parameter.
        String sign = EncryptUtil.Md5Data(dataMap);
        address = StringUtil.addURLParam(address, "sign", sign);

        // Logs the complete request URL, sign included, at warn level.
        LogUtil.w("WRITER_DETAIL", address);

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures are only printed; the views keep whatever they showed before.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body on OkHttp's worker thread; string() consumes it, so it is
                // read once here.
                final String responseText = response.body().string();
                // Replies that are not JSON, or whose result code isn't SUCCESS, are dropped
                // without any UI change.
                if (Utility.isJson(responseText)) {
                    final WriterDetailResult result = new Gson().fromJson(responseText, WriterDetailResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // getActivity returns null once the fragment is detached, which can happen
                        // before a slow reply arrives; the update is then skipped.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Views may only be changed on the main thread, hence the hop from the
                            // callback thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    WriterDetailModel detailModel = result.data;

                                    // An empty or null nickname, education or industry shows as a
                                    // dash. Sex and synopsis have no fallback, so a null there is
                                    // concatenated as the text null.
                                    String nickName = TextUtils.isEmpty(detailModel.nickName) ? "-" : detailModel.nickName;
                                    mTxtNickname.setText("昵称 : " + nickName);

                                    mTxtGender.setText("性别 : " + detailModel.sex);

                                    String education = TextUtils.isEmpty(detailModel.education) ? "-" : detailModel.education;
                                    mTxtEducation.setText("学历 : " + education);

                                    String industry = TextUtils.isEmpty(detailModel.industry) ? "-" : detailModel.industry;
                                    mTxtIndustry.setText("行业 : " + industry);

                                    mTxtSummary.setText("简介 : " + detailModel.synopsis);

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
        return mScroll;
    }
}
