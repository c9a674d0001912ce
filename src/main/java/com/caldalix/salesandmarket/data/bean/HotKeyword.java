/*
 * Holds one keyword's title in a public, mutable field.
 */
package com.caldalix.salesandmarket.data.bean;

public class HotKeyword {
    public String title;

    public HotKeyword(String title) {
        this.title = title;
    }
}
