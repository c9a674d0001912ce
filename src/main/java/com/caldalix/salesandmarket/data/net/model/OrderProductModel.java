/*
 * Order item line with prices, counts, type codes, period range strings, inviter and a nested gift
 * list, lacking the delivery, express and period fields of OrderDetailProductModel.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class OrderProductModel {
    public int itemId;
    public String itemImg;
    public int productid;
    public String productname;
    public String productpic;
    public int count;
    public double yuanjia;
    public double buyprice;
    public int paytype;
    public int subType;
    public int producttypes;
    public String goodsType;
    public int isHasInvoice;
    public String minQici;
    public String maxQici;
    public int inviter;
    public int years;

    /**
     * Refers to the nested BuySendModel declared below, not the package-level class.
     */
    public List<BuySendModel> buySendList;

    /**
     * Same fields as OrderDetailProductModel.BuySendModel in another order, yet the two are
     * separate types that cannot be assigned to each other.
     */
    public static class BuySendModel {
        public int itemId;
        public int productid;
        public String productname;
        public String productpic;
        public int count;
        public double yuanjia;
        public double buyprice;
        public int subType;
        public int producttypes;
        public String goodsType;
        public int isHasInvoice;
    }
}
