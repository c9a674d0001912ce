/*
 * Single-method callback that hands a String of content to its implementer.
 */
package com.caldalix.salesandmarket.util.myinterface;

public interface ChangeUserInfo {
    void changeUserInfo(String content);
}
