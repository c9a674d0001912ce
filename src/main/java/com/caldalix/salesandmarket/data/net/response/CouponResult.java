/*
 * Reads a page of coupon models with total page count and current page; both page fields stay 0
 * when the reply omits them.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.CouponModel;

import java.util.List;

////返回param1:如果isSpecific true，返回：返回List<CouponModel>  否则为QuestionResulte分页的页数 totalPage,当前n页 pageNow
public class CouponResult extends BaseResult {
    public int totalPage;
    public int pageNow;
    public List<CouponModel> data;
}
