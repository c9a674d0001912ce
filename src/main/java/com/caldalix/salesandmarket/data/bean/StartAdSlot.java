/*
 * Holds the imgUrl of one start ad slot in a public field.
 */
package com.caldalix.salesandmarket.data.bean;

public class StartAdSlot
{
    public String imgUrl;

    public StartAdSlot(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }
}
