/*
 * Reads a page of voucher models with total page count and current page number.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.VoucherModel;

import java.util.List;

public class GetVoucherResponse extends BaseResult {
   public List<VoucherModel> data;
   public int totalPage;
   public int pageNow;
}
