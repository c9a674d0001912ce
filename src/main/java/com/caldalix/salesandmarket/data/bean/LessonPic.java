/*
 * Image holder with public fields. The two-argument constructor leaves imgUrls null, so readers
 * must check it before use.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.ArrayList;

public class LessonPic {

    public int id;
    public String imgUrl;
    public ArrayList<String> imgUrls;

    public LessonPic(int id, String imgUrl) {
        this.id = id;
        this.imgUrl = imgUrl;
    }

    public LessonPic(int id, String imgUrl, ArrayList<String> imgUrls) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.imgUrls = imgUrls;
    }

}
