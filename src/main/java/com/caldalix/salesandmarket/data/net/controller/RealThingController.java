/*
 * Holds the realThing endpoint paths for goods detail, goods types and part lists, each a literal
 * prefixed by NAME and a slash.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class RealThingController {


    public static final String NAME = "realThing";

    public static final String ACTION_GOODS_DETAIL = "realThing/goodsDetail";

    public static final String ACTION_GOODS_TYPE = "realThing/goodsType";

    public static final String ACTION_PART_LIST = "realThing/partList";
}
