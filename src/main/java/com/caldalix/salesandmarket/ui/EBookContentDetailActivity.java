/*
 * Loads one e-book article by its document id and renders it in a WebView. onCreate reads the id
 * from the launching intent, binds the views, and then calls refresh. refresh requests the article
 * through ApiUtil. On a successful typed response, it switches to the UI thread, sets the toolbar
 * title and passes an HTML string to StringUtil.setWebViewContent.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.EBookContentDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.EBookContentDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

public class EBookContentDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the document id; when it is absent, getIntExtra supplies 0 and that id
     * is requested.
     */
    public static final String DOC_ID = "DOC_ID";

    private TextView mTvToolbarTitle;
    private WebView mWeb;
    private int mDocId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_content_detail);
        mDocId = getIntent().getIntExtra(DOC_ID, 0);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        refresh();
    }

    private void findViews() {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mWeb = (WebView) findViewById(R.id.web);
    }

    private void refresh() {
        // The int id is turned into a String by concatenating it with an empty string, because the
        // API call takes a String.
        ApiUtil.getEbookByDocId("" + mDocId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // The instanceof check guards the cast below, so a success result of another type
                // is ignored.
                if (baseResult.result == ResponseResult.SUCCESS && baseResult instanceof EBookContentDetailResult) {
                    EBookContentDetailResult response = (EBookContentDetailResult) baseResult;
                    EBookContentDetailModel model = response.data;
                    if (model != null) {
                        // The response callback may arrive off the main thread, and Android views
                        // may only be changed on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTvToolbarTitle.setText(model.Title);
                                // Each header field is wrapped in its own paragraph indented by
                                // two character widths; MainText is then appended unwrapped, as
                                // already formatted HTML.
                                String LeadTitle = "<P style=\"TEXT-INDENT: 2em\">" + model.LeadTitle + "</P>";
                                String Author = "<P style=\"TEXT-INDENT: 2em\">" + model.Author + "</P>";
                                String SubText = "<P style=\"TEXT-INDENT: 2em\">" + model.SubText + "</P>";

                                String content = LeadTitle + Author + SubText + model.MainText;
                                StringUtil.setWebViewContent(mWeb, content);
                            }
                        });
                    }
                }
            }
        });
    }
}
