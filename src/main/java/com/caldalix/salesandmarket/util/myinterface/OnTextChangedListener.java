/*
 * Callback receiving a text value both before and after it changed.
 */
package com.caldalix.salesandmarket.util.myinterface;

public interface OnTextChangedListener {
    void onTextChanged(String oldText, String newText);
}
