/*
 * Shows coupons as cards with amount, type, scope title, spend threshold, validity and state.
 * convert builds the title from the coupon type: type 1 turns its comma-separated category codes
 * into names through handlePinlei, handlePinlei2 and handlePinlei3, type 2 names its targeted
 * goods, and any other type leaves the title empty. The state picks both the label and the colour
 * of the card's upper section.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.util.constant.CouponState;

public class CouponAdapter2 extends BaseQuickAdapter<Coupon, BaseViewHolder> {

    public CouponAdapter2() {
        super(R.layout.item_coupon, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Coupon item) {
        ConstraintLayout constraintUpper = helper.getView(R.id.constraint_upper);
        helper.setText(R.id.txt_price, "￥" + item.getJianPrice());

        String title = "";
        int couponType = item.getCouponType();
        if (couponType == 1) {
            title = "适用于" + handlePinlei(item.getPinleiGoodsType());
        } else if (couponType == 2) {
            title = "适用于" + item.getDingxiangGoodsName();
        }

        helper.setText(R.id.txt_type, item.getType());
        helper.setText(R.id.txt_title, title);
        // Joins the spend threshold and the discount, so manPrice 100 and jianPrice 20 give
        // "满100减20".
        helper.setText(R.id.txt_subtitle, "满" + item.getManPrice() + "减" + item.getJianPrice());
        helper.setText(R.id.txt_date, "使用期限 : " + item.getStartDate() + "-" + item.getEndDate());

        String stateText = "";
        // A state matching none of the three cases leaves the label empty and does not set the
        // upper section's background.
        switch (item.getState()) {
            case CouponState.AVAILABLE:
                stateText = "未使用";
                constraintUpper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange));
                break;
            case CouponState.USED:
                stateText = "已使用";
                constraintUpper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                break;
            case CouponState.EXPIRED:
                stateText = "已过期";
                constraintUpper.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                break;
        }
        helper.setText(R.id.txt_state, stateText);
    }

    /**
     * Null or empty input gives an empty string; otherwise the codes are split on commas and
     * turned into names.
     */
    private String handlePinlei(String pinleiGoodsType) {
        if (TextUtils.isEmpty(pinleiGoodsType)) {
            return "";
        } else {
            // split does not trim, so a code with a space around it, such as " 2", matches no case
            // and is dropped.
            String[] s = pinleiGoodsType.split(",");
            return handlePinlei2(s);
        }
    }

    private String handlePinlei2(String[] array) {
        StringBuilder builder = new StringBuilder();
        String txt = null;
        for (int i = 0, length = array.length; i < length; i++) {
            // A separator is added only between codes that map to names. For example,
            // "1,9,3" gives two names with one separator, and the unknown 9 is dropped.
            txt = handlePinlei3(array[i]);
            if (builder.length() > 0 && !TextUtils.isEmpty(txt)) {
                builder.append("、");
            }
            // Unknown codes append an empty string, so a leading unknown code leaves the builder
            // empty and no separator appears before the first name.
            builder.append(txt);
        }
        return builder.toString();
    }

    /**
     * Maps one category code to its name; any other code, including an empty one, gives "".
     */
    private String handlePinlei3(String s) {
        switch (s) {
            case "1":
                return "商品";
            case "2":
                return "期刊";
            case "3":
                return "点播";
            case "4":
                return "直播";
            default:
                return "";
        }
    }
}
