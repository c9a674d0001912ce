/*
 * Models one selectable sub-category row, with the selected flag starting false. getItemType
 * reports ShopCategoryExpandAdapter.TYPE_CHILD so the multi-item adapter can tell this row apart
 * from other kinds.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.data.adapter.ShopCategoryExpandAdapter;

/**
 * A sub-category under a ShopCategoryParent in the shop's expandable category list.
 */
public class ShopCategoryChild implements MultiItemEntity {

    private boolean isSelected;
    private String title;
    private int id;

    public ShopCategoryChild(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemType() {
        // The adapter picks this row's layout from the value returned here.
        return ShopCategoryExpandAdapter.TYPE_CHILD;
    }
}
