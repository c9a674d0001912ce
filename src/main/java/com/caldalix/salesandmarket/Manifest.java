/*
 * Holds the app's custom permission name as a string constant.
 */
package com.caldalix.salesandmarket;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.caldalix.salesandmarket.permission.JPUSH_MESSAGE";
  }
}
