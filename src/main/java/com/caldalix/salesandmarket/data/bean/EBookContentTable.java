/*
 * Row for an e-book contents screen, implementing MultiItemEntity so that a multi-item adapter
 * reads getItemType to choose between the LAYOUT_IMAGE and LAYOUT_CHAPTER layouts. Each row
 * carries a title, an image URL, a book name and a list typed to EbookColumnOrArticle, so it can
 * hold EbookColumn entries.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class EBookContentTable implements MultiItemEntity {
    public static final int LAYOUT_IMAGE = 1;
    public static final int LAYOUT_CHAPTER = 2;

    private int id;
    private String title;
    /**
     * The list reference is stored and returned as passed, so a caller that changes that list
     * changes this row's contents.
     */
    private List<EbookColumnOrArticle> list;
    private String imgUrl;
    private String bookName;
    private int layoutId;

    public EBookContentTable(int layoutId, int id, String title, List<EbookColumnOrArticle> list, String imgUrl, String bookName) {
        this.layoutId = layoutId;
        this.id = id;
        this.title = title;
        this.list = list;
        this.imgUrl = imgUrl;
        this.bookName = bookName;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<EbookColumnOrArticle> getList() {
        return list;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getBookName() {
        return bookName;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }
}
