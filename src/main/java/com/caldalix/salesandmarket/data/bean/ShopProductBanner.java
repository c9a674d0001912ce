/*
 * Holds one banner's src string, set once and read through getSrc.
 */
package com.caldalix.salesandmarket.data.bean;

public class ShopProductBanner {
    private String src;

    public ShopProductBanner(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
