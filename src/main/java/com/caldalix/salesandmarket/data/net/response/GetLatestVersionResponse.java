/*
 * Reads a reply whose data is one latest version model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.LatestVersionModel;

public class GetLatestVersionResponse extends BaseResult {
    public LatestVersionModel data;
}
