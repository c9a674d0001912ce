/*
 * Reads coupon models from a lists key rather than data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.CouponModel;

import java.util.List;

public class AvailableCouponResult extends BaseResult {
    public List<CouponModel> lists;
}
