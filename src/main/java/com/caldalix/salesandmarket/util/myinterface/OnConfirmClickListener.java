/*
 * Single no-argument callback that runs when a confirm action is clicked.
 */
package com.caldalix.salesandmarket.util.myinterface;

public interface OnConfirmClickListener {
    void onConfirmClick();
}
