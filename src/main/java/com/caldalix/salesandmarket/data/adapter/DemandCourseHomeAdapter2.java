/*
 * Shows a mixed list of DemandCourseHome entries in which each item's declared type picks one of
 * two layouts: a full course card or a plain grey text line. convert switches on the holder's view
 * type, so an item whose type matches neither registered constant gets no binding. Whether the
 * subscribe button appears is set for the whole adapter by setIsHideSubscribeBtn. This setter
 * triggers no refresh, so it applies to rows bound after the call.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.StringUtil;

public class DemandCourseHomeAdapter2 extends BaseMultiItemQuickAdapter<DemandCourseHome, BaseViewHolder> {

    private int mUserId;
    private boolean mIsHideSubscribeBtn;

    public DemandCourseHomeAdapter2() {
        super(null);
        // 1: course item, 2: text tip
        addItemType(DemandCourseHome.LAYOUT_NORMAL, R.layout.item_demand_course_home);
        addItemType(DemandCourseHome.LAYOUT_TEXT, R.layout.common_item_txt);
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public void setIsHideSubscribeBtn(boolean isHideSubscribeBtn) {
        this.mIsHideSubscribeBtn = isHideSubscribeBtn;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DemandCourseHome item) {
        switch (helper.getItemViewType()) {
            case DemandCourseHome.LAYOUT_NORMAL:
                Glide.with(mContext)
                        .load(item.getSrc())
                        .apply(ImageUtil.getGlideCourseOptions())
                        .into((ImageView) helper.getView(R.id.img));

                // The collection badge, price, score and subscribe views are set both ways on
                // every bind, so a recycled card never keeps the state of the item it showed
                // before.
                helper.setVisible(R.id.txt_collection, item.isCollection());

                helper.setText(R.id.txt_title, item.getName());
                helper.setText(R.id.txt_teacher, item.getTitle());
                helper.setText(R.id.txt_followers, item.getFollowers() + "人订阅");

                // A positive price shows the sales-price label followed by
                // StringUtil.formatPrice's output. Zero or a negative price uses INVISIBLE, which
                // keeps the view's space, so the card layout does not shift.
                if (item.getPrice() > 0) {
                    helper.setText(R.id.txt_price, "销售价：￥" + StringUtil.formatPrice(item.getPrice()));
                    helper.getView(R.id.txt_price).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.txt_price).setVisibility(View.INVISIBLE);
                }
                // The score goes into the original-price view, and its label shows or hides
                // together with it; a score of zero or below hides both.
                if (item.getScore() > 0) {
                    helper.setText(R.id.txt_original_price, String.valueOf(item.getScore()));
                    helper.getView(R.id.txt_original_price).setVisibility(View.VISIBLE);
                    helper.getView(R.id.txtScoreLabel).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.txt_original_price).setVisibility(View.INVISIBLE);
                    helper.getView(R.id.txtScoreLabel).setVisibility(View.INVISIBLE);
                }

                TextView txtSubscribe = (TextView) helper.getView(R.id.txt_subscribe);
                // GONE removes the button from the layout entirely, unlike the INVISIBLE used
                // above. Otherwise the text follows isSubscribed: subscribed or subscribe.
                if (mIsHideSubscribeBtn) {
                    txtSubscribe.setVisibility(View.GONE);
                } else {
                    txtSubscribe.setVisibility(View.VISIBLE);
                    if (item.isSubscribed()) {
                        txtSubscribe.setText("已订阅");
                    } else {
                        txtSubscribe.setText("订阅");
                    }
                }

                break;
            case DemandCourseHome.LAYOUT_TEXT:
                TextView txt = (TextView) helper.getView(R.id.txt);
                txt.setText(item.getName());
                // Text rows are restyled on each bind as a small grey hint; setTextSize(12) is
                // read in sp.
                txt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                txt.setTextSize(12);
                break;
        }
    }
}
