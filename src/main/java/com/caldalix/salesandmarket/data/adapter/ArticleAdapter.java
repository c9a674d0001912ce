/*
 * Binds Article items into a RecyclerView, picking one of two row layouts by item type. The
 * constructor maps each type to its layout, and convert fills the views for the holder's type. The
 * normal row shows image, title, author and summary, and a tap opens EBookContentDetailActivity
 * with the article id. The image row shows only a picture and the title.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Article;
import com.caldalix.salesandmarket.ui.EBookContentDetailActivity;

public class ArticleAdapter extends BaseMultiItemQuickAdapter<Article, BaseViewHolder> {

    private final static String TAG = "ArticleAdapter";
    /**
     * Glide shows book_default until the real cover has loaded.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    public ArticleAdapter() {
        // Starts with no data; items are supplied to the adapter later.
        super(null);
        addItemType(Article.LAYOUT_NORMAL, R.layout.item_ebook_article);
        addItemType(Article.LAYOUT_IMG, R.layout.common_item_img_top_txt_bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Article article) {
        switch (helper.getItemViewType()) {
            case Article.LAYOUT_NORMAL:
                ImageView img1 = helper.getView(R.id.img1);
                TextView txtTitleAndAuthor = helper.getView(R.id.txtTitleAndAuthor);
                TextView txtAuthor = helper.getView(R.id.txtAuthor);
                TextView txtSummary = helper.getView(R.id.txtSummary);
                // The literal text "null" counts as a missing URL, just like an empty one, so the
                // image view is hidden instead of loading it.
                if (TextUtils.isEmpty(article.imgUrl) || "null".equals(article.imgUrl)) {
                    img1.setVisibility(View.GONE);
                } else {
                    img1.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(article.imgUrl).apply(mRequestOptions).into(img1);
                }
                txtTitleAndAuthor.setText(article.title + "   " + article.author);
                helper.setText(R.id.txt1, article.title);
                txtSummary.setText(article.summary);
                // With no author the summary gets 4 lines to use the freed space; with an author
                // it gets 3.
                if (TextUtils.isEmpty(article.author)) {
                    txtAuthor.setVisibility(View.GONE);
                    txtSummary.setLines(4);
                } else {
                    txtAuthor.setVisibility(View.VISIBLE);
                    txtAuthor.setText(article.author);
                    txtSummary.setLines(3);
                }
                // The listener is set again on every bind, so a recycled row opens the article it
                // now shows, not the one it showed before.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到文章详情
                        Intent intent = new Intent(mContext, EBookContentDetailActivity.class);
                        intent.putExtra("DOC_ID", article.id);
                        mContext.startActivity(intent);
                    }
                });
                break;
            case Article.LAYOUT_IMG:
                // Unlike the normal row, this row loads the URL without an empty or "null" check.
                Glide.with(mContext).load(article.imgUrl).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.txt, article.title);
                break;
        }
    }
}
