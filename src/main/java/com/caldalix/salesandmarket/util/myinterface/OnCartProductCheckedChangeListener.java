/*
 * Four-method listener for cart product selection, count changes and keyboard hiding.
 */
package com.caldalix.salesandmarket.util.myinterface;

public interface OnCartProductCheckedChangeListener {
    void onCheckedChanged(int selectedAmount);

    void onCountChange();

    void invalidCountMsg(int validStore);

    void hideKeyboard();
}
