/*
 * Category-level row with public mutable fields. getItemType returns layoutId so that a multi-item
 * adapter can tell LAYOUT_NORMAL rows from LAYOUT_IMG rows.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EbookPlate implements MultiItemEntity{
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_IMG = 2;

    public int CategoryID;
    public String CategoryName;
    /**
     * Mixed list of EbookColumnOrArticle entries, such as EbookColumn, stored by reference as
     * passed.
     */
    public List<EbookColumnOrArticle> list;
    /**
     * An int flag kept exactly as received, not converted to a boolean.
     */
    public int isShow;
    public String bookName;
    public String imgUrl;
    public int layoutId;//区分两种不同类型布局

    public EbookPlate(int layoutId,int categoryID, String categoryName, List<EbookColumnOrArticle> list, int isShow, String bookName, String imgUrl) {
        this.layoutId = layoutId;
        CategoryID = categoryID;
        CategoryName = categoryName;
        this.list = list;
        this.isShow = isShow;
        this.bookName = bookName;
        this.imgUrl = imgUrl;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }
}
