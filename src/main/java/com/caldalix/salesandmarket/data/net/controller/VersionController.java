/*
 * Holds the version controller name and its one latest-version path.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class VersionController {
    public static final String NAME = "version";

    public static final String ACTION_GET_LATEST_VERSION = "version/getLatestVersion";
}
