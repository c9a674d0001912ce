/*
 * Binds cart product rows of one layout type: each row shows an image, title, version, a cash
 * price or a points label, a check mark and a plus/minus count widget. Typing in the count field
 * is parsed and written straight into the bound item. Tapping the check mark flips the item's
 * checked flag and redraws that row. Both changes are then reported to an optional
 * OnProductListener. A TextWatcher is kept in the count field's tag, so a recycled row can detach
 * the watcher of the item it showed before it is bound again.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.CartProduct2;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.ui.view.ShopCartPlusMinus;

import java.text.DecimalFormat;

public class CartProduct2Adapter2 extends BaseMultiItemQuickAdapter<CartProduct2, BaseViewHolder> {

    private static final String TAG = "CartProduct2";
    /**
     * Glide options come from ImageUtil and are shared by every row's image load.
     */
    private RequestOptions mGlideOption = ImageUtil.getGlideNewsOptions();
    /**
     * The "0.00" pattern always prints two decimals, so a price of 12.5 shows as 12.50.
     */
    private DecimalFormat mPriceFormatter = new DecimalFormat("0.00");
    private OnProductListener mOnProductListener;

    public CartProduct2Adapter2() {
        // Starts without a data list; rows are supplied later through the base adapter.
        super(null);
        // Only LAYOUT_1 is registered, so convert binds nothing for any other view type.
        addItemType(CartProduct2.LAYOUT_1, R.layout.item_cart_product_1);
    }

    /**
     * May be left unset; every callback below checks for null before calling it.
     */
    public void setOnProductListener(OnProductListener listener) {
        mOnProductListener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final CartProduct2 item) {
        switch (helper.getItemViewType()) {
            case CartProduct2.LAYOUT_1:

                ImageView imgMain = (ImageView) helper.getView(R.id.imgMain);
                TextView txtTitle = (TextView) helper.getView(R.id.txtTitle);
                TextView txtVersion = (TextView) helper.getView(R.id.txtVersion);
                TextView txtPrice = (TextView) helper.getView(R.id.txtPrice);
                ImageView imgCheck = (ImageView) helper.getView(R.id.imgCheck);
                final ShopCartPlusMinus shopCartPlusMinus = (ShopCartPlusMinus) helper.getView(R.id.shopCartPlusMinus);

                Glide.with(mContext)
                        .load(item.getImgUrl())
                        .apply(mGlideOption)
                        .into(imgMain);
                txtTitle.setText(item.getTitle());
                txtVersion.setText(item.getVersion());

                // CASH rows show the formatted price after a currency sign; any other pay type
                // shows the item's score instead of a price.
                if (item.getPayType() == PayType.CASH) {
                    txtPrice.setText("￥" + mPriceFormatter.format(item.getPrice()));
                } else {
                    txtPrice.setText("积分 " + item.getScore());
                }

                if (item.isChecked()) {
                    imgCheck.setImageResource(R.drawable.ic_checked);
                } else {
                    imgCheck.setImageResource(R.drawable.ic_unchecked);
                }

                //如果被回收时是旧的 Watcher，先从当前 Edittext 移除
                if (shopCartPlusMinus.editText.getTag() instanceof TextWatcher) {
                    shopCartPlusMinus.editText.removeTextChangedListener((TextWatcher) shopCartPlusMinus.editText.getTag());
                }

                // Count and text are set before the new watcher is attached, so this setText does
                // not fire a watcher, does not touch the item and does not call onCountChange.
                shopCartPlusMinus.setMCount(item.getCount());
                shopCartPlusMinus.editText.setText(String.valueOf(item.getCount()));
                shopCartPlusMinus.setMinusBtnTextColor();

                // The watcher closes over this row's item, which is why it must be removed on
                // rebind; left attached, edits on a recycled row would also change the earlier
                // item.
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Empty or non-numeric text leaves count at 0, and that 0 is stored on the
                        // item; text "12" stores 12.
                        int count = 0;
                        try {
                            count = Integer.parseInt(editable.toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        LogUtil.w(TAG, "" + count);
                        item.setCount(count);

                        // Called after setCount, so the listener sees the item with its new count.
                        if (mOnProductListener != null) {
                            mOnProductListener.onCountChange(item);
                        }

                    }
                };

                shopCartPlusMinus.editText.addTextChangedListener(watcher);
                //关于 Recycler View 复用时，把 TextWatcher 保存在 Edittext 的 Tag 里，然后以供以后 remove
                shopCartPlusMinus.editText.setTag(watcher);

                imgCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The flag is flipped first; notifyItemChanged then rebinds this row,
                        // which redraws the check icon from the new value and swaps in a fresh
                        // watcher through the tag.
                        item.setChecked(!item.isChecked());
                        notifyItemChanged(helper.getLayoutPosition());

                        if (mOnProductListener != null) {
                            mOnProductListener.onProductSelect(item);
                        }
                    }
                });
                break;
        }

    }

    /**
     * Both callbacks receive the item itself, already updated.
     */
    public interface OnProductListener {
        void onProductSelect(CartProduct2 item);

        void onCountChange(CartProduct2 item);
    }
}
