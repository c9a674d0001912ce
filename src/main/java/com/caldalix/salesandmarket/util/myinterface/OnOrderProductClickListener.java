/*
 * Single-method click callback carrying the OrderProduct that was clicked.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.bean.OrderProduct;

public interface OnOrderProductClickListener {
    void onOrderProductClick(OrderProduct orderProduct);
}
