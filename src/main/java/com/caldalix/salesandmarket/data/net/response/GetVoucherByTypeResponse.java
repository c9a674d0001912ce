/*
 * Reads voucher models from a lists key rather than data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.VoucherModel;

import java.util.List;

public class GetVoucherByTypeResponse extends BaseResult {
    public List<VoucherModel> lists;
}
