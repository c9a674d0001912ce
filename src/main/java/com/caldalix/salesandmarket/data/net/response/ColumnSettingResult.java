/*
 * Reads a reply whose data is one column setting object, beside the inherited result and msg.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ColumnSettingModel;

//"result":true,"msg":"","data":{"appColumn":"1,2,3","picCloumn":"3","videoColumn":"3
public class ColumnSettingResult extends BaseResult {

    public ColumnSettingModel data;
}
