/*
 * Holds the share controller name and its one add-share-log path.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class ShareController {
    public static final String NAME="share";

    public static final String ACTION_ADD_SHARE_LOG = "share/addShareLog";
}
