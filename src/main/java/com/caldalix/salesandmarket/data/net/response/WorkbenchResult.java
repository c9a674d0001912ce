/*
 * Response holder wrapping a single WorkbenchModel in data on top of BaseResult.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.WorkbenchModel;

public class WorkbenchResult extends BaseResult {


    public WorkbenchModel data;
}
