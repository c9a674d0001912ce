/*
 * Binds each News item into the e-book article row and opens its detail screen on tap. convert
 * shows the cover only when the image URL is neither empty nor the literal text "null", and puts
 * the title into both title views. It hides the author line and fixes the summary at four lines.
 * Each click starts NewsDetailActivity with the item's id and raw image URL.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.News;
import com.caldalix.salesandmarket.ui.NewsDetailActivity;
import com.caldalix.salesandmarket.util.ImageUtil;

/**
 * 资讯列表：使用文章行布局（封面、标题、摘要），点击打开资讯详情。
 */
public class NewsAdapter2 extends BaseQuickAdapter<News, BaseViewHolder> {

    public NewsAdapter2() {
        // Starts with no data; rows come from the list later given to the adapter.
        super(R.layout.item_ebook_article, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final News item) {
        ImageView img = helper.getView(R.id.img1);
        // Like the article rows, a news item without a picture shows no cover at all.
        if (TextUtils.isEmpty(item.getImgUrl()) || "null".equals(item.getImgUrl())) {
            // Both branches set visibility because recycled rows keep the state of the item they
            // showed before.
            img.setVisibility(View.GONE);
        } else {
            img.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getImgUrl()).apply(ImageUtil.getGlideNewsOptions()).into(img);
        }
        helper.setText(R.id.txt1, item.getTitle());
        // News has no author, so the combined title-and-author view gets the title alone and the
        // author view is hidden below.
        helper.setText(R.id.txtTitleAndAuthor, item.getTitle());
        helper.getView(R.id.txtAuthor).setVisibility(View.GONE);
        TextView txtSummary = helper.getView(R.id.txtSummary);
        txtSummary.setText(item.getSummary());
        // A fixed four-line height keeps rows with short or long summaries the same size.
        txtSummary.setLines(4);

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                intent.putExtra(NewsDetailActivity.CONTENT_ID, item.getId());
                // Passed on unchecked, so the detail screen may receive an empty or "null" URL.
                intent.putExtra(NewsDetailActivity.CONTENT_PIC, item.getImgUrl());
                mContext.startActivity(intent);
            }
        });
    }
}
