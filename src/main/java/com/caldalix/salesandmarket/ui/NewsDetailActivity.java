/*
 * Shows one news article and lets the user share its link to WeChat. initData reads the article id
 * from the launching intent, and initViews builds the share choices and a bottom dialog. refresh
 * loads the article and fills the title, author, time, body, summary, source and read count on the
 * main thread. The menu's share item opens the dialog; picking an entry closes it and calls
 * shareToWechat, which needs txtTitle to have been set by a completed refresh.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.ShareAdapter;
import com.caldalix.salesandmarket.data.bean.Share;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.NewsContentResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @description：资讯详情
 */
public class NewsDetailActivity extends SimpleBaseActivity {

    /**
     * Intent extra keys read in initData; callers set them when starting this activity.
     */
    public static final String CONTENT_PIC = "CONTENT_PIC";
    public static final String CONTENT_ID = "CONTENT_ID";

    private String mContentPic;
    /**
     * Falls back to 0 when the intent carries no CONTENT_ID extra.
     */
    private int mContentId;

    /**
     * Stays null until the first content response is shown, so sharing before that sends nothing.
     */
    private TextView txtTitle;

    private ShareAdapter mShareAdapter;
    private List<Share> mShareList = new ArrayList<>();
    private TDialog mTDialogShare;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_news_detail;
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        mContentPic = intent.getStringExtra(CONTENT_PIC);
        mContentId = intent.getIntExtra(CONTENT_ID, 0);
    }


    @Override
    protected void initViews() {
        // The labels double as keys in the click switch below, so changing a label also means
        // changing its case.
        mShareList.add(new Share(R.drawable.share_wechat, "微信"));
        mShareList.add(new Share(R.drawable.share_wechat_timeline, "微信朋友圈"));

        mShareAdapter = new ShareAdapter(mShareList);
        mShareAdapter.setOnClickListener(new ShareAdapter.OnClickListener() {
            @Override
            public void onClick(Share share) {
                // The dialog is dismissed first so it is not left open while WeChat takes over.
                if (mTDialogShare != null) {
                    mTDialogShare.dismiss();
                }
                switch (share.text) {
                    case "微信":
                        // Flag 1 selects a chat share and any other value the timeline; see
                        // shareToWechat.
                        shareToWechat(1);
                        break;
                    case "微信朋友圈":
                        shareToWechat(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // A full-width dialog pinned to the bottom over a dimmed background. The cancel view is
        // registered so that its click reaches the listener below.
        mTDialogShare = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_share)
                .setScreenWidthAspect(this, 1f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.txt_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        RecyclerView recyclerView = viewHolder.getView(R.id.recycler);
                        // The grid fits four share choices per row, so the two current entries sit
                        // in one row.
                        GridLayoutManager layoutManager = new GridLayoutManager(NewsDetailActivity.this, 4);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(mShareAdapter);
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        if (view.getId() == R.id.txt_cancel) {
                            tDialog.dismiss();
                        }
                    }
                })
                .create();
    }


    /**
     * 分享到微信
     */
    private void shareToWechat(int flag) {
        PreferenceManager.getDefaultSharedPreferences(this);
        // Builds a WeChat webpage message that links to the article by mContentId, is titled with
        // the shown headline and carries the app logo as its thumbnail. It then sends the message
        // to the scene chosen by flag.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example/" + "news" + "/newsDetail?contentId=" + mContentId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Without a loaded title there is nothing to label the message with, so no request is
        // made.
        if (txtTitle == null) {
            return;
        }
        msg.title = txtTitle.getText().toString();
        // The headline serves as both the title and the description of the shared card.
        msg.description = txtTitle.getText().toString();
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo_share);
        //设置缩略图
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The logo is re-encoded as JPEG at quality 100 to fill thumbData with bytes.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "writerdetailwebpage";
        req.message = msg;
        //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
        if (flag == 1) {
            // Flag 1 goes to a chat session; every other flag value falls through to the timeline.
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        //调用api接口发送数据到微信
        api.sendReq(req);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item only opens the dialog, and only once initViews has created it; the base
        // class's result is still returned.
        if (item.getItemId() == R.id.share) {
            if (mTDialogShare != null) {
                mTDialogShare.show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void setListeners() {

    }


    @Override
    protected void refresh() {
        // Loads the article for mContentId. A response with null data returns without changing the
        // screen.
        ApiUtil.newsContent(String.valueOf(mContentId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                final NewsContentResult.Data remoteResult = ((NewsContentResult) result).data;
                if (remoteResult == null) {
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigning the field here is what makes shareToWechat able to send.
                        txtTitle = findViewById(R.id.txtTitle);
                        TextView txtAuthor = findViewById(R.id.txtAuthor);
                        TextView txtTime = findViewById(R.id.txtTime);
                        WebView webView = findViewById(R.id.webView);
                        TextView txtSummary = findViewById(R.id.txtSummary);
                        TextView txtSource = findViewById(R.id.txtSource);
                        TextView txtHits = findViewById(R.id.txtHits);

                        txtTitle.setText(remoteResult.title);
                        if (TextUtils.isEmpty(remoteResult.author)) {
                            // INVISIBLE hides an empty author but keeps its space in the layout.
                            txtAuthor.setVisibility(View.INVISIBLE);
                        } else {
                            txtAuthor.setText(remoteResult.author);
                        }
                        txtTime.setText(remoteResult.createTime);

                        // A null body is shown as an empty page rather than passed on as null.
                        StringUtil.setWebViewContentWithPaddingBottom(webView, remoteResult.mainContent == null ? "" : remoteResult.mainContent);

                        // Seven placeholder characters go before the summary, and the span over
                        // 0..7 colours them transparent. The summary's first line therefore
                        // appears indented by seven character widths.
                        SpannableStringBuilder ssb = new SpannableStringBuilder("一二三四五六七");
                        ssb.append(remoteResult.summary == null ? "" : remoteResult.summary);
                        ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        txtSummary.setText(ssb);
                        // With no source, the view keeps whatever text the layout gives it.
                        if (!TextUtils.isEmpty(remoteResult.from)) {
                            txtSource.setText("来源：" + remoteResult.from);
                        }
                        txtHits.setText("阅读量：" + remoteResult.hits);
                    }
                });

            }
        });
    }

}
