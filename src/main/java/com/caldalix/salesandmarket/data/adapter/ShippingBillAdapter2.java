/*
 * Renders each ShippingBill with a check icon that follows its isChecked flag, a horizontal strip
 * of its products, and a summary line. The summary gives the item count and, when present, the
 * bill number. Tapping the icon only reports the bill to OnBillCheckedListener, and the adapter
 * never changes isChecked itself. The icon only changes once the listener side updates the flag
 * and the row is bound again.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.ShippingBillProductHAdapter;
import com.caldalix.salesandmarket.data.bean.ShippingBill;

public class ShippingBillAdapter2 extends BaseQuickAdapter<ShippingBill, BaseViewHolder> {

    public interface OnBillCheckedListener {
        void onBillCheckedListener(ShippingBill shippingBill);
    }

    private OnBillCheckedListener mOnBillCheckedListener;

    public void setOnBillCheckedListener(OnBillCheckedListener onBillCheckedListener) {
        mOnBillCheckedListener = onBillCheckedListener;
    }
    public ShippingBillAdapter2() {
        // Passes null as the initial data list, so the adapter starts empty.
        super(R.layout.item_shipping_bill, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShippingBill item) {
        IconTextView iconCheck = helper.getView(R.id.icon_check);
        // Both branches set text and colour so a recycled row never keeps the previous bill's
        // check state. The "{icon-...}" strings are Iconify placeholders that IconTextView turns
        // into glyphs.
        if (item.isChecked) {
            iconCheck.setText("{icon-checked}");
            iconCheck.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
        } else {
            iconCheck.setText("{icon-unchecked}");
            iconCheck.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
        }
        iconCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBillCheckedListener != null) {
                    mOnBillCheckedListener.onBillCheckedListener(item);
                }
            }
        });

        RecyclerView recyclerView = helper.getView(R.id.recycler);
        // A new horizontal layout manager and ShippingBillProductHAdapter are made on every bind,
        // so a recycled row shows the current bill's products.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        ShippingBillProductHAdapter adapter = new ShippingBillProductHAdapter(item.products);
        recyclerView.setAdapter(adapter);
        // item.products must not be null, because size() is called in both branches. For example,
        // 3 products with bill number A1 read "共3件商品   发货单号：A1", while a null number leaves only
        // the count.
        if (item.billNo != null) {
            helper.setText(R.id.txt, "共" + item.products.size() + "件商品" + "   发货单号：" + item.billNo);
        } else {
            helper.setText(R.id.txt, "共" + item.products.size() + "件商品");
        }
    }
}
