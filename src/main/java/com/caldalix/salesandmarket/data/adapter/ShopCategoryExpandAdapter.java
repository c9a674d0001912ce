/*
 * Renders a two-level category list in which parent rows can expand to show child rows, and keeps
 * one highlighted selection across both levels. convert binds each row by its view type. Tapping a
 * parent that has children toggles its expansion, while tapping a leaf parent or a child makes
 * that item the selection. The new selection is worked out in an AsyncTask over a copy of
 * getData(), which clears the flags on every other parent and child. onPostExecute then redraws
 * the whole list and reports the chosen item to the registered listener. Items must be
 * ShopCategoryParent or ShopCategoryChild objects, because each branch casts them by item type.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ShopCategoryChild;
import com.caldalix.salesandmarket.data.bean.ShopCategoryParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类二级可折叠适配器
 */
public class ShopCategoryExpandAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View-type keys registered in the constructor; every item's getItemType must return one of
     * these, since convert and both selection loops cast items on them.
     */
    public static final int TYPE_PARENT = 1;
    public static final int TYPE_CHILD = 2;

    public interface OnShopCategorySelectedListener {
        void onShopCategorySelected(MultiItemEntity item);
    }

    /**
     * Optional callback; while it is null, a selection change only redraws the list.
     */
    private OnShopCategorySelectedListener mOnShopCategorySelectedListener;

    public void setOnShopCategorySelectedListener(OnShopCategorySelectedListener onShopCategorySelectedListener) {
        mOnShopCategorySelectedListener = onShopCategorySelectedListener;
    }

    /**
     * Maps each view type to its layout so the base class can inflate rows; convert casts the root
     * view of both layouts to TextView, so each layout's root must be a TextView.
     */
    public ShopCategoryExpandAdapter(List<MultiItemEntity> data) {
        super(data);

        addItemType(TYPE_PARENT, R.layout.item_shop_category_parent);
        addItemType(TYPE_CHILD, R.layout.item_shop_category_child);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case TYPE_PARENT:
                final ShopCategoryParent parent = (ShopCategoryParent) item;

                TextView txtTitle = (TextView) helper.itemView;

                // A selected row gets a white background and yellow text, any other row a
                // transparent background and dark grey text; the child branch below uses the same
                // scheme.
                if (parent.isSelected()) {
                    txtTitle.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtTitle.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.yellow, null));
                } else {
                    txtTitle.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null));
                    txtTitle.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey_darker, null));
                }

                txtTitle.setText(parent.getTitle());
                txtTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A parent with children acts only as a group header, so tapping it
                        // toggles expansion and never changes the selection. The position is read
                        // at click time because expanding or collapsing an earlier group shifts
                        // the rows after it once they are bound.
                        if (parent.isHasChildren()) {
                            int pos = helper.getAdapterPosition();
                            if (parent.isExpanded()) {
                                ShopCategoryExpandAdapter.this.collapse(pos, false);
                            } else {
                                ShopCategoryExpandAdapter.this.expand(pos, false);
                            }
                        } else {
                            // Tapping the leaf parent that is already selected returns here, so
                            // there is no extra redraw and no repeated listener call.
                            if (parent.isSelected()) {
                                return;
                            }

                            // The copy passed to execute fixes which items the background pass
                            // visits, but the item objects are shared with the adapter, so their
                            // selected flags change in place.
                            new AsyncTask<List<MultiItemEntity>, Void, Void>() {
                                @Override
                                protected Void doInBackground(List<MultiItemEntity>... params) {
                                    List<MultiItemEntity> list = params[0];

                                    for (MultiItemEntity item : list) {
                                        int itemType = item.getItemType();
                                        if (itemType == TYPE_PARENT) {
                                            ShopCategoryParent shopCategoryParent = ((ShopCategoryParent) item);

                                            // Only the tapped parent keeps its flag, compared by
                                            // reference. Passing null to selectSubItems clears
                                            // every sub-item of every parent, including children
                                            // hidden inside collapsed groups.
                                            shopCategoryParent.setSelected(shopCategoryParent == parent);
                                            selectSubItems(shopCategoryParent, null);
                                        } else if (item.getItemType() == TYPE_CHILD) {
                                            ShopCategoryChild shopCategoryChild = (ShopCategoryChild) item;

                                            // Child rows that are currently in the flat list are
                                            // cleared too, so no child stays highlighted next to
                                            // the newly selected parent.
                                            if (shopCategoryChild.isSelected()) {
                                                shopCategoryChild.setSelected(false);
                                            }
                                        }
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    // Runs on the main thread after the loop; redrawing every row
                                    // repaints the old and the new highlight together before the
                                    // listener is told which item was picked.
                                    ShopCategoryExpandAdapter.this.notifyDataSetChanged();

                                    if (mOnShopCategorySelectedListener != null) {
                                        mOnShopCategorySelectedListener.onShopCategorySelected(parent);
                                    }
                                }
                            }.execute(new ArrayList<>(getData()));
                        }
                    }
                });
                break;

            case TYPE_CHILD:
                final ShopCategoryChild child = (ShopCategoryChild) item;

                TextView txtTitle2 = (TextView) helper.itemView;

                if (child.isSelected()) {
                    txtTitle2.setBackgroundColor(Color.parseColor("#ffffff"));
                    txtTitle2.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.yellow, null));
                } else {
                    txtTitle2.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null));
                    txtTitle2.setTextColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey_darker, null));
                }

                // A leading dot sets child titles apart from parent titles, which share the same
                // plain TextView style.
                txtTitle2.setText("· " + child.getTitle());
                txtTitle2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Mirrors the parent flow: every parent is deselected and only the tapped
                        // child keeps its flag, whether it sits in the flat list or only inside a
                        // parent's sub-item list.
                        new AsyncTask<List<MultiItemEntity>, Void, Void>() {
                            @Override
                            protected Void doInBackground(List<MultiItemEntity>... params) {
                                List<MultiItemEntity> list = params[0];

                                for (MultiItemEntity item : list) {
                                    int itemType = item.getItemType();
                                    if (itemType == TYPE_PARENT) {
                                        ShopCategoryParent shopCategoryParent = ((ShopCategoryParent) item);

                                        if (shopCategoryParent.isSelected()) {
                                            shopCategoryParent.setSelected(false);
                                        }
                                        // Passing the tapped child keeps it selected among its own
                                        // parent's sub-items and clears its siblings; every
                                        // sub-item under the other parents is cleared.
                                        selectSubItems(shopCategoryParent, child);
                                    } else if (item.getItemType() == TYPE_CHILD) {
                                        ShopCategoryChild shopCategoryChild = (ShopCategoryChild) item;

                                        shopCategoryChild.setSelected(shopCategoryChild == child);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                ShopCategoryExpandAdapter.this.notifyDataSetChanged();

                                if (mOnShopCategorySelectedListener != null) {
                                    mOnShopCategorySelectedListener.onShopCategorySelected(child);
                                }
                            }
                        }.execute(new ArrayList<>(getData()));
                    }
                });
                break;
        }
    }

    /**
     * Sets each sub-item's flag to whether it is the same object as selected, so passing null
     * clears them all. A parent whose getSubItems returns null is skipped.
     */
    private static void selectSubItems(ShopCategoryParent parent, ShopCategoryChild selected) {
        if (parent.getSubItems() == null) {
            return;
        }
        for (ShopCategoryChild sub : parent.getSubItems()) {
            sub.setSelected(sub == selected);
        }
    }
}
