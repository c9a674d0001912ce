/*
 * Displays a lesson's document content in a WebView. The lesson id comes from the launching intent
 * and the user id from default preferences. The SimpleBaseActivity hooks are filled in: initData
 * reads both ids, initViews finds the WebView, and refresh requests the lesson detail through
 * ApiUtil. For a successful LessonHourDetailResult that carries data, the content is written on
 * the UI thread, with fixed placeholder text when there is none.
 */
package com.caldalix.salesandmarket.ui;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

/**
 * 课时详情——文档内容
 *
 */

public class LessonDocumentActivity extends SimpleBaseActivity {
    /**
     * Intent extra key for the lesson id; a missing extra gives 0.
     */
    public static final String LESSON_ID = "LESSON_ID";
    private WebView mWeb;
    private int mLessonId;
    private int mUserId;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_lesson_document;
    }

    @Override
    protected void initData() {
        mLessonId = getIntent().getIntExtra(LESSON_ID, 0);
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
    }

    @Override
    protected void initViews() {
        mWeb = (WebView) findViewById(R.id.web);
    }

    @Override
    protected void refresh() {
        ApiUtil.getLessonDetail(mLessonId + "", String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // Both conditions must hold. Any other result leaves the page as it was.
                if (baseResult.result == ResponseResult.SUCCESS && baseResult instanceof LessonHourDetailResult) {
                    LessonHourDetailResult detailResult = (LessonHourDetailResult) baseResult;
                    final LessonHourDetailModel bean = detailResult.data;
                    if (bean != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // TextUtils.isEmpty treats null and "" alike, so both show the
                                // placeholder text instead of a blank page.
                                if (TextUtils.isEmpty(bean.content)){
                                    StringUtil.setWebViewContent(mWeb, "暂无内容");
                                }else {
                                    StringUtil.setWebViewContent(mWeb, bean.content);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void setListeners() {

    }
}
