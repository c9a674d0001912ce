/*
 * Response holder that adds four public int counters to BaseResult and has no behavior of its own.
 */
package com.caldalix.salesandmarket.data.net.response;

public class ShareUserCountResult extends BaseResult {

    public int hasZengcount;
    public int maxUserCount;
    public int surplusUser;
    public int days;
}
