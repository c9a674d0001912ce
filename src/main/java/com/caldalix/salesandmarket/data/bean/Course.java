/*
 * Course record with id, image source, title, name, subtitle, teacher, summary and both a current
 * and an original price, all fixed at construction and read through getters.
 */
package com.caldalix.salesandmarket.data.bean;

public class Course {

    private int id;
    private String src;
    private String title;
    private String name;
    private double price;
    /**
     * Kept beside price with no check that it is the higher one. Any discount is left to callers,
     * and subtracting doubles there can differ slightly from the exact decimal difference.
     */
    private double originalPrice;
    private String summary;
    private String subTitle;
    private String teacher;


    public Course(int id, String src, String title, String name, double price, double originalPrice, String summary, String subTitle, String teacher) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.name = name;
        this.price = price;
        this.originalPrice = originalPrice;
        this.summary = summary;
        this.subTitle = subTitle;
        this.teacher = teacher;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getSummary() {
        return summary;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTeacher() {
        return teacher;
    }
}
