/*
 * Holds the order and shopping-cart endpoint paths as string constants. Each ACTION is a full
 * literal starting with NAME and a slash, not built from NAME, so the two must be kept in step by
 * hand.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class OrderController {


    public static final String NAME = "order";

    public static final String ACTION_ADD_TO_CART = "order/createCardShop";

    public static final String ACTION_CART_PRODUCT_LIST = "order/getShopCart";

    /**
     * Differs from ACTION_CART_PRODUCT_LIST only by the getShopCartByIds segment; the two are
     * distinct paths.
     */
    public static final String ACTION_CART_PRODUCT_LIST_IDS = "order/getShopCartByIds";

    public static final String ACTION_CHANGE_CART_PRODUCT_COUNT = "order/changeShopCart";

    public static final String ACTION_CONFIRM_RECEPTION = "order/orderConfirm";

    public static final String ACTION_DELETE_CART_PRODUCT = "order/deleteCarItem";

    public static final String ACTION_DELETE_ORDER = "order/delUserOrder";

    public static final String ACTION_GET_EBOOK_LIST_BY_ID = "order/getEbookListById";

    public static final String ACTION_GET_INVOICE_LIST = "order/getInvoiceList";

    public static final String ACTION_GET_POSTAGE = "order/getPostage";

    public static final String ACTION_GET_SHOP_CART_COUNT = "order/getShopCartCounts";

    public static final String ACTION_GET_VOUCHER_PRICE = "order/getVoucherprice";

    /**
     * The isHasMaizeng segment is kept exactly as written; any change of letters gives a different
     * path.
     */
    public static final String ACTION_IS_HAS_MAIZENG = "order/isHasMaizeng";

    public static final String ACTION_ORDER_DETAIL = "order/orderDetail";

    public static final String ACTION_ORDER_LIST = "order/getUserOrderList";

    public static final String ACTION_PRECIOUS_LIST = "order/getOrders";

    public static final String ACTION_SET_ORDER_STATUS = "order/sureReceived";

}
