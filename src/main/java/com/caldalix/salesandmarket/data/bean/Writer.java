/*
 * Author entry for a multi-type list. getItemType hands back the layoutId given to the
 * constructor, and the adapter picks the normal or text layout from it.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Writer implements MultiItemEntity
{
    /**
     * layoutId should be one of these codes; getItemType returns any other int unchanged.
     */
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_TEXT = 2;

    private int layoutId;

    private int id;
    private String src;
    private String name;
    private String summary;
    /**
     * Not set by the constructor, so it stays 0 until setCourses is called.
     */
    private int courses;

    public Writer(int layoutId, int id, String src, String name, String summary)
    {
        this.layoutId = layoutId;
        this.id = id;
        this.src = src;
        this.name = name;
        this.summary = summary;

    }

    public int getId()
    {
        return id;
    }

    public String getSrc()
    {
        return src;
    }

    public String getName()
    {
        return name;
    }

    public String getSummary()
    {
        return summary;
    }

    public int getCourses()
    {
        return courses;
    }

    public void setCourses(int courses)
    {
        this.courses = courses;
    }

    @Override
    public int getItemType()
    {
        return layoutId;
    }
}
