/*
 * Holds the ad controller name and its one path, for inserting a view log.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class AdController {

    public static final String NAME = "ad";

    public static final String ACTION_INSERT_VIEW_LOG = "ad/insertViewLog";
}
