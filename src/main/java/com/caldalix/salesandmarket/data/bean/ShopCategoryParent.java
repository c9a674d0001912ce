/*
 * Top-level node of an expandable shop category list. It extends the adapter library's expandable
 * item so ShopCategoryChild entries can sit under it. It reports the adapter's parent type and a
 * fixed level 1 to that adapter.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.data.adapter.ShopCategoryExpandAdapter;

public class ShopCategoryParent extends AbstractExpandableItem<ShopCategoryChild> implements MultiItemEntity {

    /**
     * Starts false and changes only through setSelected.
     */
    private boolean isSelected;
    /**
     * Stored flag set by the constructor; it is not computed from the child items held by the base
     * class.
     */
    private boolean hasChildren;
    private String title;
    private int id;

    public ShopCategoryParent(boolean hasChildren, String title, int id) {
        this.hasChildren = hasChildren;
        this.title = title;
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemType() {
        return ShopCategoryExpandAdapter.TYPE_PARENT;
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
