/*
 * Binds purchased products to one row layout whose content and taps depend on the product kind.
 * Periodicals show an order-status label, and the label is clickable only in the paid state, where
 * it opens the reception list for that order. The periodical row itself opens either a collection
 * page or a magazine detail page. Other products show their action text, pass the product id to an
 * optional study listener when the label is tapped, and open a course or collection-course detail
 * page when the row is tapped. Both branches replace or clear the label's click listener, so a
 * recycled row does not keep another product's handler.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.ui.CollectionCourseDetailActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.MyPreciousPeriodicalCollectionActivity;
import com.caldalix.salesandmarket.ui.MyReceptionListActivity;
import com.caldalix.salesandmarket.util.constant.OrderStatus;

public class ProductAdapter2 extends BaseQuickAdapter<Product, BaseViewHolder> {

    /**
     * Built once and shared by every row as the cover placeholder.
     */
    private RequestOptions mRequestOptions;
    private OnBoughtDemandCourseStudyClickListener mOnBoughtDemandCourseStudyClickListener;

    /**
     * Called with the product id when the state label of a non-periodical row is tapped.
     */
    public interface OnBoughtDemandCourseStudyClickListener {
        void onStudyClick(int productId);
    }

    public ProductAdapter2() {
        super(R.layout.item_product, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
    }

    public void setOnBoughtDemandCourseStudyClickListener(OnBoughtDemandCourseStudyClickListener onClickListener) {
        this.mOnBoughtDemandCourseStudyClickListener = onClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Product item) {

        Glide.with(mContext).load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_summary, item.getTitle());
        // The layout's fields are reused: version goes into the people text and year into the
        // price text.
        helper.setText(R.id.txt_people, item.getVersion());
        helper.setText(R.id.txt_price, item.getYear());

        // 期刊
        if (item.isPaper()) {
            // The listener is cleared first because a recycled row may still hold a course row's
            // handler, and only the PAID case sets a new one. Setting a null listener does not
            // make the view unclickable again, so clickability is switched off explicitly.
            helper.getView(R.id.txt_state).setOnClickListener(null);
            helper.getView(R.id.txt_state).setClickable(false);
            // A status that matches none of these cases leaves whatever label text was bound to
            // this row before.
            switch (item.getOrderStatus()) {
                case OrderStatus.UNPAID:
                    helper.setText(R.id.txt_state, "待支付");
                    break;

                case OrderStatus.PAID:
                    helper.setText(R.id.txt_state, "等待卖家发货");
                    helper.getView(R.id.txt_state).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, MyReceptionListActivity.class);
                            // The order id is sent under the ORDER_ID key, and the receiving
                            // screen must read that same key.
                            intent.putExtra("ORDER_ID", item.getOrderId());
                            mContext.startActivity(intent);
                        }
                    });

                    break;

                case OrderStatus.SHIPPED:
                    helper.setText(R.id.txt_state, "卖家已发货");
                    break;

                case OrderStatus.DELIVERED:
                    helper.setText(R.id.txt_state, "待评价");
                    break;

                case OrderStatus.FINISHED:
                    helper.setText(R.id.txt_state, "已完成");
                    break;

                case OrderStatus.CANCELED:
                    helper.setText(R.id.txt_state, "已取消");
                    break;

                case OrderStatus.REFUNDING:
                    helper.setText(R.id.txt_state, "退款中");
                    break;
            }


            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Collections open a list screen keyed by COLLECTION_ID, and single issues
                    // open the detail screen keyed by product_id.
                    if (item.isCollection()) {
                        Intent intent = new Intent(mContext, MyPreciousPeriodicalCollectionActivity.class);
                        intent.putExtra("COLLECTION_ID", item.getId());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, MagazineDetailActivity.class);
                        intent.putExtra("product_id", item.getId());
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            // Non-periodical rows show action text from the data instead of an order status.
            helper.setText(R.id.txt_state, item.getAction());
            // Setting a listener makes the label clickable again after a periodical row turned
            // clickability off.
            helper.getView(R.id.txt_state).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnBoughtDemandCourseStudyClickListener != null) {
                        mOnBoughtDemandCourseStudyClickListener.onStudyClick(item.getId());
                    }
                }
            });

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    // The two targets expect different extras: the collection screen takes picture
                    // URL, title, teacher id and product id, and the course screen takes product
                    // id and image URL.
                    if (item.isCollection()) {
                        intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                        intent.putExtra("PIC_URL", item.getSrc());
                        intent.putExtra("TITLE", item.getTitle());
                        intent.putExtra("TEACHER_ID", 0);
                        intent.putExtra("product_id", item.getId());
                        mContext.startActivity(intent);
                    } else {
                        intent = new Intent(mContext, CourseDetailActivity.class);
                        intent.putExtra("product_id", item.getId());
                        intent.putExtra("COURSE_IMG_URL", item.getSrc());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }
}
