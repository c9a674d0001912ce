/*
 * Bottom sheet for buying a product: it shows the image, a price in cash or in score depending on
 * the chosen pay type, and a quantity stepper. The caller fills the fields through the setters
 * before showing it; onCreateView reads them once, so later setter calls do not refresh the views.
 * Tapping a pay option updates the price and reports the choice to the listener, and tapping buy
 * dismisses the dialog and reports the quantity.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.dialog.BaseDialog;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.PayType;

/**
 * 商品购买弹窗：选择支付方式（现金/积分）和数量后购买
 */
public class ShopProductDetailDialog extends BaseDialog implements View.OnClickListener {

    private OnBuyClickListener mOnBuyClickListener;
    private String mImgUrl;
    private double mPresentPrice;
    private int mScore;
    /**
     * Defaults to cash; onCreateView may switch it when only the other method is available.
     */
    private PayType mPayType = PayType.CASH;
    /**
     * Both availability flags default to false, which hides the matching option.
     */
    private boolean mIsPriceAvailable;
    private boolean mIsScoreAvailable;
    /**
     * Starts at 1; the minus button never takes it lower, and plus has no upper limit.
     */
    private int mCount = 1;

    private TextView mTxtPrice;
    private TextView mTxtCash;
    private TextView mTxtScore;
    private TextView mTxtCount;

    public static ShopProductDetailDialog newInstance() {
        return new ShopProductDetailDialog();
    }

    public void setOnBuyClickListener(OnBuyClickListener listener) {
        mOnBuyClickListener = listener;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setPresentPrice(double presentPrice) {
        mPresentPrice = presentPrice;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public void setPayType(PayType payType) {
        mPayType = payType;
    }

    public void setIsPriceAvailable(boolean isPriceAvailable) {
        mIsPriceAvailable = isPriceAvailable;
    }

    public void setIsScoreAvailable(boolean isScoreAvailable) {
        mIsScoreAvailable = isScoreAvailable;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shop_product_detail, container, false);
        mTxtPrice = view.findViewById(R.id.txt_price);
        mTxtCash = view.findViewById(R.id.txt_cash);
        mTxtScore = view.findViewById(R.id.txt_score);
        mTxtCount = view.findViewById(R.id.txt_count);
        Button btnBuy = view.findViewById(R.id.btn_buy);

        Glide.with(this).load(mImgUrl).apply(ImageUtil.getGlideNewsOptions())
                .into((ImageView) view.findViewById(R.id.img));
        mTxtCash.setVisibility(mIsPriceAvailable ? View.VISIBLE : View.GONE);
        mTxtScore.setVisibility(mIsScoreAvailable ? View.VISIBLE : View.GONE);
        // Example: the caller leaves CASH but only score is available, so SCORE is chosen. If
        // neither is available, both options are hidden and the pay type stays as set.
        if (mPayType == PayType.CASH && !mIsPriceAvailable && mIsScoreAvailable) {
            mPayType = PayType.SCORE;
        } else if (mPayType == PayType.SCORE && !mIsScoreAvailable && mIsPriceAvailable) {
            mPayType = PayType.CASH;
        }
        showPayType();
        showCount();

        mTxtCash.setOnClickListener(this);
        mTxtScore.setOnClickListener(this);
        view.findViewById(R.id.btn_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_plus).setOnClickListener(this);
        btnBuy.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_cash:
                selectPayType(PayType.CASH);
                break;
            case R.id.txt_score:
                selectPayType(PayType.SCORE);
                break;
            case R.id.btn_minus:
                // Keeps the quantity at least 1.
                if (mCount > 1) {
                    mCount--;
                    showCount();
                }
                break;
            case R.id.btn_plus:
                mCount++;
                showCount();
                break;
            case R.id.btn_buy:
                // The listener gets only the count; the pay type was already reported through
                // onPaymentMethodClick.
                dismiss();
                if (mOnBuyClickListener != null) {
                    mOnBuyClickListener.onBuyClick(mCount);
                }
                break;
        }
    }

    /**
     * Runs even when the tapped option is already selected, so the listener can hear the same type
     * twice.
     */
    private void selectPayType(PayType payType) {
        mPayType = payType;
        showPayType();
        if (mOnBuyClickListener != null) {
            mOnBuyClickListener.onPaymentMethodClick(payType);
        }
    }

    private void showPayType() {
        mTxtCash.setSelected(mPayType == PayType.CASH);
        mTxtScore.setSelected(mPayType == PayType.SCORE);
        // Cash shows the formatted present price after the yuan sign; score shows the bare
        // integer, e.g. mScore 200 gives "200积分".
        mTxtPrice.setText(mPayType == PayType.CASH
                ? "￥" + StringUtil.formatPrice(mPresentPrice) : mScore + "积分");
    }

    private void showCount() {
        mTxtCount.setText(String.valueOf(mCount));
    }

    /**
     * Implemented by the caller: onBuyClick gets the chosen quantity, and onPaymentMethodClick
     * fires on each tap of a pay option.
     */
    public interface OnBuyClickListener {
        void onBuyClick(int productCount);

        void onPaymentMethodClick(PayType payType);
    }
}
