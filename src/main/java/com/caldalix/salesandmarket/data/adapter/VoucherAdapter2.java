/*
 * Binds coupon cards through BaseQuickAdapter with the item_coupon layout. convert fills the
 * price, a scope line chosen by coupon type, the validity range, and a state label whose header
 * color depends on the state. Category scopes arrive as comma-separated codes and are turned into
 * names in three steps: handlePinlei splits the string, handlePinlei2 joins the names, and
 * handlePinlei3 maps a single code.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Voucher;
import com.caldalix.salesandmarket.util.constant.CouponState;

public class VoucherAdapter2 extends BaseQuickAdapter<Voucher, BaseViewHolder> {
    public VoucherAdapter2() {
        super(R.layout.item_coupon, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Voucher item) {
        ConstraintLayout constraintUpper = helper.getView(R.id.constraint_upper);

        helper.setText(R.id.txt_price, "￥" + item.getPrice());
        int couponType = item.getCouponType();
        // Stays empty for coupon types other than 1 and 2, so the title line shows blank.
        String title = "";
        if (couponType == 1) {
            // Type 1 lists category names built from the codes; type 2 names a specific good.
            title = "适用于" + handlePinlei(item.getPinleiGoodsType());
        } else if (couponType == 2) {
            title = "适用于" + item.getDingxiangGoodsName();
        }
        helper.setText(R.id.txt_type, item.getType());
        helper.setText(R.id.txt_title, title);
        helper.setText(R.id.txt_subtitle, "￥" + item.getPrice());
        helper.setText(R.id.txt_date, "使用期限 : " + item.getStartDate() + "-" + item.getEndDate());

        // For a state outside the three constants, the label stays empty and the header keeps
        // whatever color the reused view last had.
        String stateText = "";
        switch (item.getState()) {
            case CouponState.AVAILABLE:
                stateText = "未使用";
                // mContext is the library adapter's own field.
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

    private String handlePinlei(String t) {
        // A null or empty code string gives an empty scope, so the title reads just "适用于".
        if (TextUtils.isEmpty(t)) {
            return "";
        }

        String[] ts = t.split(",");
        return handlePinlei2(ts);
    }

    private String handlePinlei2(String[] ts) {
        StringBuilder text = new StringBuilder();
        int length = ts.length;
        String temp = null;
        for (int i = 0; i < length; i++) {
            // A separator goes in only when this code maps to a name and an earlier one did. For
            // example, "9,1" gives "商品" with no leading separator.
            temp = handlePinlei3(ts[i]);
            if (text.length() > 0) {
                if (!TextUtils.isEmpty(temp)) {
                    text.append("、");
                }
            }
            // An unknown code appends "" and leaves no trace. For example, "1,2,4" gives
            // "商品、期刊、直播" and "1,9" gives "商品".
            text.append(temp);
        }
        return text.toString();
    }

    private String handlePinlei3(String t) {
        // Codes are not trimmed after the split, so in "1, 2" the second code " 2" matches nothing
        // and only "商品" results.
        switch (t) {
            case "1":
                return "商品";
            case "2":
                return "期刊";
            case "3":
                return "点播";
            case "4":
                return "直播";
        }
        return "";
    }
}
