/*
 * Shows one agreement document, with its title taken from the intent and its body fetched by
 * content id. SimpleBaseActivity calls the overridden hooks: initData reads the extras, initViews
 * sets the toolbar title, and refresh requests the content through ApiUtil.newsContent and then
 * renders the main content into the WebView on the UI thread.
 */
package com.caldalix.salesandmarket.ui;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.NewsContentResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

public class AgreeMentDetailActivity extends SimpleBaseActivity {

    /**
     * Intent extra keys for the content id and the title shown in the toolbar.
     */
    public static final String CONTENT_ID = "CONTENT_ID";
    public static final String CONTENT_TITLE = "CONTENT_TITLE";
    private int mContentId;
    private String title;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_agreement_detail;
    }

    @Override
    protected void initData() {
        // A missing id defaults to 0 and is still sent in the request.
        mContentId = getIntent().getIntExtra(CONTENT_ID, 0);
        title = getIntent().getStringExtra(CONTENT_TITLE);
    }

    @Override
    protected void initViews() {
        AppCompatTextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(title);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void refresh() {
        ApiUtil.newsContent(String.valueOf(mContentId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // The result is cast straight to NewsContentResult; when its data is null, nothing
                // is rendered.
                NewsContentResult.Data newsContentResult = ((NewsContentResult) result).data;
                if (newsContentResult != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WebView webView = findViewById(R.id.webView);
                            // A null main content is rendered as an empty page rather than passed
                            // on as null.
                            StringUtil.setWebViewContentWithPaddingBottom(webView, newsContentResult.mainContent == null ? "" : newsContentResult.mainContent);
                            SpannableStringBuilder ssb = new SpannableStringBuilder("一二三四五六七");
                            ssb.append(newsContentResult.summary == null ? "" : newsContentResult.summary);
                            ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    });
                }
            }
        });
    }

}
