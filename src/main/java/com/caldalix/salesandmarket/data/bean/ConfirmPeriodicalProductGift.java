package com.caldalix.salesandmarket.data.bean;

/**
 * Gift on a confirmed periodical; same fields in the same order as CartGift.
 */
public class ConfirmPeriodicalProductGift {

    public int cartId;
    public int productId;
    public String imgUrl;
    public String title;
    public int count;


    /**
     * @param cartId 自增Id
     * @param productId 赠品类型Id（父Id）
     * @param imgUrl   图片地址
     * @param title   赠品名称
     * @param count    商品数量
     */
    public ConfirmPeriodicalProductGift(int cartId, int productId, String imgUrl, String title, int count) {
        this.cartId = cartId;
        this.productId = productId;
        this.imgUrl = imgUrl;
        this.title = title;
        this.count = count;
    }
}
