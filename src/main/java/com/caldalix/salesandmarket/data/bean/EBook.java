/*
 * Read-only e-book record: the constructor stores eight values, each has a matching getter, and
 * there are no setters or checks.
 */
package com.caldalix.salesandmarket.data.bean;

public class EBook {
    private int id;
    private String src;
    private String title;
    private String version;
    /**
     * version and year are strings, unlike the int id fields, so they are stored as given rather
     * than parsed.
     */
    private String year;
    private int subType;
    /**
     * qiciId and productId are separate from id; nothing here links them or derives one from
     * another.
     */
    private int qiciId;
    private int productId;



    public EBook(int id, String src, String title, String version, String year, int subType, int qiciId, int productId) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.version = version;
        this.year = year;
        this.subType = subType;
        this.qiciId = qiciId;
        this.productId = productId;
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

    public String getVersion() {
        return version;
    }

    public String getYear() {
        return year;
    }

    public int getSubType() {
        return subType;
    }

    public int getQiciId() {
        return qiciId;
    }

    public int getProductId() {
        return productId;
    }
}
