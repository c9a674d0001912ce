/*
 * Cart line for a multi-type list, plus static helpers that turn raw numeric codes into the values
 * the constructor takes. A caller maps a product type to a version label with determineVersion, a
 * sub type to a period label with determineSingle, and a pay code to a PayType with
 * determinePayType. It turns a number into a whole score with determineScore and then passes the
 * results in. After construction only the checked flag and count change.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ProductType;

public class CartProduct2 implements MultiItemEntity {
    /**
     * The only item type defined; getItemType returns whatever layoutId was passed, without
     * checking it against this value.
     */
    public static final int LAYOUT_1 = 1;

    private int layoutId;
    private String imgUrl;
    private String title;
    private String version;
    /**
     * A period label of the kind determineSingle returns.
     */
    private String single;
    private PayType payType;
    private double price;
    private int score;
    /**
     * Not set by the constructor, so a new line starts unchecked.
     */
    private boolean isChecked;
    private int cartId;
    private int count;

    /**
     * @param layoutId 布局id
     * @param imgUrl   刊物图片地址
     * @param title    刊物标题
     * @param version  版本
     * @param single   订刊时间(上半年or全年)
     * @param payType  支付类型（现金or积分）
     * @param price    价格
     * @param score    积分
     * @param cartId   购物车刊物id
     * @param count    订购数量
     */

    public CartProduct2(int layoutId, String imgUrl, String title, String version, String single, PayType payType, double price, int score, int cartId,int count) {
        this.layoutId = layoutId;
        this.imgUrl = imgUrl;
        this.title = title;
        this.version = version;
        this.single = single;
        this.payType = payType;
        this.price = price;
        this.score = score;
        this.cartId = cartId;
        this.count = count;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getSingle() {
        return single;
    }

    public PayType getPayType() {
        return payType;
    }

    public double getPrice() {
        return price;
    }

    public int getScore() {
        return score;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getCartId() {
        return cartId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }

    /**
     * Every branch assigns a label, so the initial null is never returned. Any code other than
     * PHYSICAL, PERIODICAL and 16, for example 99, falls to the default and gets the same
     * print-edition label as PERIODICAL.
     */
    public static String determineVersion(int productType) {
        String version = null;
        switch (productType) {
            case ProductType.PHYSICAL:
                version = "商品";
                break;
            case ProductType.PERIODICAL:
                version = "纸媒版";
                break;
            case 16:
                version = "电子书";
                break;
            default:
                version = "纸媒版";
                break;
        }
        return version;
    }

    /**
     * Codes 1 to 5 give single issue, first half year, second half year, whole year and gift. Any
     * other code, such as 0 or 7, falls back to the single-issue label, so the result is never
     * null.
     */
    public static String determineSingle(int subType) {
        String single = null;
        switch (subType) {
            case 1:
                single = "单期";
                break;
            case 2:
                single = "上半年";
                break;
            case 3:
                single = "下半年";
                break;
            case 4:
                single = "全年";
                break;
            case 5:
                single = "赠品";
                break;
            default:
                single = "单期";
                break;
        }
        return single;
    }

    /**
     * Only 0 means cash; every other value, including negatives, gives SCORE.
     */
    public static PayType determinePayType(int type) {
        if (type == 0) {
            return PayType.CASH;
        }
        return PayType.SCORE;
    }

    /**
     * The cast truncates toward zero, so 12.9 gives 12 and -3.7 gives -3. Values beyond int range
     * clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN gives 0.
     */
    public static int determineScore(double number) {
        return (int) number;
    }
}
