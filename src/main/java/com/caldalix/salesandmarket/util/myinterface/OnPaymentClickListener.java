/*
 * Single-method click callback carrying the chosen Payment.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.bean.Payment;

public interface OnPaymentClickListener {
    void onPaymentClick(Payment payment);
}
