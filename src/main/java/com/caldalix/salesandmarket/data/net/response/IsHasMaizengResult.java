/*
 * Reads a reply whose data is a list of MaizengModel entries.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MaizengModel;

import java.util.List;

public class IsHasMaizengResult extends BaseResult {
    public List<MaizengModel> data;
}
