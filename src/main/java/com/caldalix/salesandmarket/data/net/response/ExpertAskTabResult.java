/*
 * Reads a reply carrying a list of expert ask tab models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ExpertAskTabModel;

import java.util.List;

public class ExpertAskTabResult extends BaseResult {
    public List<ExpertAskTabModel> data;
}
