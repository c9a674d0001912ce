/*
 * Shows the cart from a caller-owned list of CartProduct. Each row has a picture, name, type and
 * subtype labels, unit price, count and a nested gift list. A row switches between a display panel
 * and an edit panel, where plus and minus buttons and a text field change the count. The Done
 * button checks the field in onDone and reports the final count. Selection, invalid counts,
 * keyboard hiding and count changes go to an optional CartFragment listener. Tapping the row opens
 * MagazineDetailActivity for the product. All edits are written directly into the CartProduct
 * objects of the list.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.CartProduct;
import com.caldalix.salesandmarket.ui.CartFragment;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.ProductType;

import java.text.DecimalFormat;
import java.util.List;

public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ViewHolder> {

    /**
     * Taken from the first parent in onCreateViewHolder, then reused for image loads, colours and
     * starting the detail activity.
     */
    private Context mContext;
    /**
     * Held by reference, so changes made by the caller and by the row handlers act on the same
     * objects.
     */
    private List<CartProduct> mList;
    private CartFragment.OnCartProductCheckedChangeListener mOnCartProductCheckedChangeListener;
    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.book_default);

    public CartProductAdapter(List<CartProduct> list) {
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_cart_product, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Captured as final so every listener created below acts on this row's product.
        final CartProduct entity = mList.get(position);

        //复用时先移除旧的监听，避免改动之前绑定的商品
        holder.checkBox.setOnCheckedChangeListener(null);
        // No listener is attached while the saved state is restored, so restoring it reports no
        // change.
        holder.checkBox.setChecked(entity.isSelected());

        Glide.with(mContext)
                .load(entity.getProductpic())
                .apply(mRequestOptions)
                .into(holder.imageView);
        holder.tvTitle.setText(entity.getProductname());

        // An unmatched product type leaves this empty, so the type line may show only the subtype
        // after a leading space.
        String productTypeName = "";
        switch (entity.getProducttype()) {
            case ProductType.PHYSICAL:
                productTypeName = "实物商品";
                break;
            case ProductType.PERIODICAL:
                productTypeName = "纸质期刊";
                break;
            case 16://电子
                productTypeName = "电子期刊";
                break;
            default:
                break;
        }

        String subTypeName = "";
        // Subtypes 1 to 5 map to fixed labels; any other value leaves the label empty.
        switch (entity.getSubType()) {
            case 1://单期
                subTypeName = "单期";
                break;
            case 2://上半年
                subTypeName = "上半年";
                break;
            case 3://下半年
                subTypeName = "下半年";
                break;
            case 4://全年
                subTypeName = "全年";
                break;
            case 5://赠品
                subTypeName = "赠品";
                break;
            default:
                break;
        }

        holder.tvArtist.setText(productTypeName + " " + subTypeName);
        // The unit price always shows two decimals, so 3 becomes "3.00".
        holder.tvUnitPrice.setText(String.valueOf(new DecimalFormat("0.00").format(entity.getUnitPrice())));
        holder.tvCount.setText("×" + entity.getCount());
        holder.etCount.setText(String.valueOf(entity.getCount()));

        //商品数量为1时，减少的按钮变为灰色
        if (entity.getCount() > 1) {
            holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.grey_darker));
        } else {
            holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.px_grey_transparent));
        }

        // A tap anywhere on the row root opens the detail screen, passing this product's id under
        // "product_id".
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, MagazineDetailActivity.class);
                i.putExtra("product_id", entity.getProductid());
                mContext.startActivity(i);
            }
        });

        // Attached only after the state is restored. It writes the new state into the entity
        // before notifying, and passes the position as it was at bind time.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                entity.setSelected(b);
                if (mOnCartProductCheckedChangeListener != null) {
                    mOnCartProductCheckedChangeListener.onCheckedChanged(position);
                }
            }
        });

        // Each bind resets the row to the display panel, so a recycled row never keeps the edit
        // panel from an earlier product.
        holder.rlDisplay.setVisibility(View.VISIBLE);
        holder.rlEdit.setVisibility(View.GONE);
        holder.iconEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.rlDisplay.setVisibility(View.GONE);
                holder.rlEdit.setVisibility(View.VISIBLE);
            }
        });

        holder.btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From 2 the count drops to 1, is stored, and the minus button turns grey. From 1
                // the result 0 is rejected: the count stays 1 and invalidCountMsg(1) is sent.
                int count = entity.getCount() - 1;
                if (count > 0) {
                    entity.setCount(count);
                    String countStr = String.valueOf(count);
                    holder.etCount.setText(countStr);
                    holder.tvCount.setText("×" + countStr);
                    if (count == 1) {
                        //数量等于1时，减少的按钮变成灰色
                        holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.px_grey_transparent));
                    }
                } else {
                    if (mOnCartProductCheckedChangeListener != null) {
                        mOnCartProductCheckedChangeListener.invalidCountMsg(1);
                    }
                }
            }
        });

        holder.etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Reacts to Send, Done, or a hardware Enter key-down. It only clears focus and
                // asks for the keyboard to hide; the typed value is applied when Done is pressed.
                // Returning false lets the default editor handling run as well.
                if (i == EditorInfo.IME_ACTION_SEND
                        || i == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()
                        && KeyEvent.ACTION_DOWN == keyEvent.getAction())) {
                    holder.etCount.clearFocus();
                    //关闭软键盘
                    if (mOnCartProductCheckedChangeListener != null) {
                        mOnCartProductCheckedChangeListener.hideKeyboard();
                    }
                }
                return false;
            }
        });

        holder.btnPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no upper bound here; any count above 1 gives the minus button its
                // active colour again, for example going from 1 to 2.
                int count = entity.getCount() + 1;
                entity.setCount(count);
                String countStr = String.valueOf(count);
                holder.etCount.setText(countStr);
                holder.tvCount.setText("×" + countStr);
                if (entity.getCount() > 1) {
                    LogUtil.w("btnPlus", "3");
                    holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.grey_darker));
                }
            }

        });

        holder.btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display panel is restored before onDone, so the row leaves edit mode even
                // when onDone only corrects the field.
                holder.rlEdit.setVisibility(View.GONE);
                holder.rlDisplay.setVisibility(View.VISIBLE);
                onDone(entity, holder);
            }
        });

        // A new layout manager and CartGiftAdapter are created over this product's gift list on
        // every bind.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        holder.recyclerGifts.setLayoutManager(linearLayoutManager);
        CartGiftAdapter cartGiftAdapter = new CartGiftAdapter(entity.getCartGiftList());
        holder.recyclerGifts.setAdapter(cartGiftAdapter);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Checks the edit field and applies it to the entity. Example with a count of 3 and field "0":
     * it parses to 0, which is below 1, so invalidCountMsg(3) is sent, the count becomes 1, the
     * field is reset to "1", tvCount shows "×1" and minus turns grey. With field "abc", parsing
     * fails, the count stays 3, the field is rewritten to "3", and onCountChange(id, 3) is still
     * sent.
     */
    private void onDone(CartProduct entity, ViewHolder holder) {

        //当前数量
        int count = entity.getCount();
        //之前的数量
        int prevCount = count;

        // An empty field is reported and replaced with "1", so the parse below gives 1.
        if ("".equals(holder.etCount.getText().toString())) {
            if (mOnCartProductCheckedChangeListener != null) {
                mOnCartProductCheckedChangeListener.invalidCountMsg(3);
            }
            holder.etCount.setText("1");
        }

        String countStr = holder.etCount.getText().toString();
        try {
            count = Integer.parseInt(countStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (count < 1) {
            if (mOnCartProductCheckedChangeListener != null) {
                mOnCartProductCheckedChangeListener.invalidCountMsg(3);
            }
            count = 1;
        }

        entity.setCount(count);

        // The field is rewritten only when the text differs from the final count, for example "05"
        // becomes "5".
        if (!countStr.equals("" + count)) {
            holder.etCount.setText(String.valueOf(count));
        }

        LogUtil.w("prev", "" + prevCount);
        LogUtil.w("new", "" + count);

        //数量变化时更新显示
        if (prevCount != count) {
            holder.tvCount.setText("×" + count);
            if (count > 1) {
                holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.grey_darker));
            } else {
                holder.btnMinus.setTextColor(mContext.getResources().getColor(R.color.px_grey_transparent));
            }
        }

        //关闭软键盘
        if (mOnCartProductCheckedChangeListener != null) {
            mOnCartProductCheckedChangeListener.hideKeyboard();
            mOnCartProductCheckedChangeListener.onCountChange(entity.getId(), count);
        }
    }

    public void setOnCartProductCheckedChangeListener(CartFragment.OnCartProductCheckedChangeListener onCartProductCheckedChangeListener) {
        mOnCartProductCheckedChangeListener = onCartProductCheckedChangeListener;
    }

    /**
     * Looks up all child views once per inflated row; the row root itself must be a
     * LinearLayoutCompat because of the cast below.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayoutCompat container;
        CheckBox checkBox;
        ImageView imageView;
        TextView tvTitle;
        TextView tvArtist;
        TextView tvUnitPrice;
        TextView tvMaxCount;
        TextView tvCount;
        RecyclerView recyclerGifts;

        IconTextView iconEdit;

        RelativeLayout rlDisplay;
        RelativeLayout rlEdit;

        TextInputEditText etCount;
        Button btnMinus;
        Button btnPlus;
        Button btnDone;

        public ViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayoutCompat) itemView;

            rlDisplay = itemView.findViewById(R.id.rl_display);
            rlEdit = itemView.findViewById(R.id.rl_edit);

            checkBox = itemView.findViewById(R.id.checkbox);
            imageView = itemView.findViewById(R.id.image);
            tvTitle = itemView.findViewById(R.id.tv_title);

            iconEdit = itemView.findViewById(R.id.icon_edit);

            tvArtist = itemView.findViewById(R.id.tv_artist);
            tvUnitPrice = itemView.findViewById(R.id.tv_unit_price);
            tvCount = itemView.findViewById(R.id.tv_count);
            tvMaxCount = itemView.findViewById(R.id.tv_max_count);

            etCount = itemView.findViewById(R.id.et_count);
            btnMinus = itemView.findViewById(R.id.btn_minus);
            btnPlus = itemView.findViewById(R.id.btn_plus);
            btnDone = itemView.findViewById(R.id.btn_done);

            recyclerGifts = itemView.findViewById(R.id.recycler_gifts);
        }
    }
}
