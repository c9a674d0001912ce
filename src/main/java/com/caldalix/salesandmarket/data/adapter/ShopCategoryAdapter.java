/*
 * Shows top-level shop categories as a single-choice list. The selected row gets a visible
 * indicator, a white background and yellow text; the others get a transparent background and dark
 * grey text. Tapping an unselected row updates every entry's selected flag on a background thread
 * through AsyncTask. The main thread then refreshes the whole list and reports the new choice to
 * OnShopCategorySelectedListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.ShopCategoryParent;

import java.util.List;

public class ShopCategoryAdapter extends BaseAdapter<ShopCategoryParent> {

    public interface OnShopCategorySelectedListener {
        void onShopCategorySelected(ShopCategoryParent category);
    }

    private OnShopCategorySelectedListener mOnShopCategorySelectedListener;

    public void setOnShopCategorySelectedListener(OnShopCategorySelectedListener listener) {
        mOnShopCategorySelectedListener = listener;
    }

    public ShopCategoryAdapter(List<ShopCategoryParent> list) {
        super(list);
    }
    
    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_shop_category;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ShopCategoryParent bean = mList.get(position);
        View itemView = holder.itemView;
        View viewIndicator = itemView.findViewById(R.id.viewIndicator);
        TextView txtTitle = itemView.findViewById(R.id.txtTitle);

        // Indicator, background and text colour are set in both branches, so a recycled row never
        // shows a stale selection.
        if (bean.isSelected()) {
            viewIndicator.setVisibility(View.VISIBLE);
            txtTitle.setBackgroundColor(Color.parseColor("#ffffff"));
            txtTitle.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.yellow, null));
        } else {
            viewIndicator.setVisibility(View.GONE);
            txtTitle.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null));
            txtTitle.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey_darker, null));
        }
        txtTitle.setText(bean.getTitle());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the row that is already selected does nothing: no refresh and no
                // callback.
                if (bean.isSelected()) return;
                // mark only the clicked category as selected, then refresh and notify
                new AsyncTask<List<ShopCategoryParent>, Void, Void>() {
                    @Override
                    protected Void doInBackground(List<ShopCategoryParent>...params) {
                        List<ShopCategoryParent> shopCategories = params[0];
                        // A null list or null entries are skipped rather than failing the loop.
                        if (shopCategories != null) {
                            for (ShopCategoryParent item : shopCategories) {
                                if (item != null) {
                                    // The comparison is by reference, so only the exact object
                                    // bound to this row becomes selected, even if another entry
                                    // has the same title.
                                    item.setSelected(item == bean);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // onPostExecute runs on the UI thread after every flag has been set, so
                        // the refresh sees the final selection and the listener is told only
                        // afterwards.
                        notifyDataSetChanged();
                        if (mOnShopCategorySelectedListener != null) {
                            mOnShopCategorySelectedListener.onShopCategorySelected(bean);
                        }
                    }
                }.execute(mList);
            }
        });

    }
}
