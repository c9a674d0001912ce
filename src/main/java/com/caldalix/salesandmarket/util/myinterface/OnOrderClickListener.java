package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.bean.Order;

/**
 * Passes the clicked Order together with its action.
 */
public interface OnOrderClickListener {
    void onOrderClick(Order order,int action);
}
