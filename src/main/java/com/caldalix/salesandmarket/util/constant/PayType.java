/*
 * Enum of the two ways an item can be paid for: CASH or SCORE.
 */
package com.caldalix.salesandmarket.util.constant;

public enum PayType {
    CASH,
    SCORE
}
