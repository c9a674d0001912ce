/*
 * User kinds: ORDINARY is 1 and WRITER is 2.
 */
package com.caldalix.salesandmarket.util.constant;

public class UserType {
    public static final int ORDINARY = 1; //普通用户
    public static final int WRITER= 2; //专栏作家
}
