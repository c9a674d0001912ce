/*
 * One item line of an order detail, with delivery and express fields, a period range, years and a
 * nested gift list.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class OrderDetailProductModel {

    public int productid;
    public String productname;
    public String productpic;
    public double yuanjia;
    public double buyprice;
    public int count;
    public int paytype;
    public int producttypes;
    public int subType;
    public int itemId;
    public String itemImg;
    public String goodsType;
    public String minQici;
    public String maxQici;
    public String delivername;
    public String expressNum;
    public int inviter;
    public int isHasInvoice;
    public int period;
    public int years;
    /**
     * Resolves to the nested BuySendModel below, not the package-level class with startTime and
     * endTime.
     */
    public List<BuySendModel> buySendList;

    /**
     * Static nested gift line; inside this class it shadows the package-level BuySendModel and has
     * no time window or gifts of its own.
     */
    public static class BuySendModel {
        public int productid;
        public String productname;
        public String productpic;
        public int count;
        public int producttypes;
        public int subType;
        public double buyprice;
        public double yuanjia;
        public int itemId;
        public String goodsType;
        public int isHasInvoice;
    }
}
