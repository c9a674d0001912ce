/*
 * Loads one course's introduction from the server and shows it as HTML in a WebView, which also
 * serves as the scrolling child for the enclosing scrollable layout. onActivityCreated reads the
 * course id from the host activity's intent and calls refresh. refresh builds a GET address
 * carrying the course id, the stored user id and a signature, then sends it through HttpUtil. The
 * callback parses the JSON body with Gson and, only on a success code with non-null data, posts
 * the introduce text to the WebView on the UI thread.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.CourseDetailModel;
import com.caldalix.salesandmarket.data.net.response.CourseDetailResult;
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

public class CourseDetailIntroFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    /**
     * Target of the introduce HTML; getScrollableView also returns it, so the scroll container
     * tracks this view.
     */
    private WebView mTxtContent;
    /**
     * Course id taken from the "product_id" intent extra; it is 0 when the extra is absent, and
     * that 0 is still sent as classId.
     */
    private int mId;

    @Override
    protected void initView() {
        mTxtContent = (WebView) mView.findViewById(R.id.txt_content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_detail_intro;
    }

    /**
     * Kept empty: loading is started from onActivityCreated through refresh instead.
     */
    @Override
    protected void getDataFromServer() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // id
        mId = getActivity().getIntent().getIntExtra("product_id", 0);
        // Runs after mId is assigned, because refresh reads mId when it builds both the URL and
        // the signed parameters.
        refresh();
    }

    private void refresh() {
        // 用户id
        int user_id = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        String address = "http://203.0.113.10:80/api/product/courseDetails";
        // Holds the same key/value pairs that are appended to the URL, in insertion order, so
        // Md5Data sees classId then userId; for example mId 12 and user 0 give {classId=12,
        // userId=0}. The sign value itself is not part of the map.
        LinkedHashMap<String, String> params =  new LinkedHashMap<String, String>();
        // 课程id
        address = StringUtil.addURLParam(address, "classId", "" + mId);
        params.put("classId", mId + "");
        // 用户id
        address = StringUtil.addURLParam(address, "userId", user_id + "");
        params.put("userId", user_id + "");
        // 签名
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("COURSE_DETAIL", address);
        // The WebView is updated through runOnUiThread because this callback is not assumed to run
        // on the main thread.
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only printed; the WebView keeps whatever it showed before
                // and the user gets no message.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String strResponse = response.body().string();
                // Bodies that are not JSON are dropped without any UI change, as are results whose
                // code is not SUCCESS.
                if (Utility.isJson(strResponse)) {
                    Gson gson = new Gson();
                    final CourseDetailResult result = gson.fromJson(strResponse, CourseDetailResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        final CourseDetailModel model = result.data;
                        if (model == null) {
                            return;
                        }
                        // getActivity returns null once the fragment is detached, for example when
                        // the user leaves before the response arrives; returning here avoids
                        // touching a dead UI.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null introduce is turned into an empty string, so the WebView
                                // is given blank content rather than null.
                                StringUtil.setWebViewContent(mTxtContent, model.introduce == null ? "" : model.introduce);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        return mTxtContent;
    }

}
