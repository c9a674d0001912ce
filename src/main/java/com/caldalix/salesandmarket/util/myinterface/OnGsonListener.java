/*
 * Single-method callback receiving a JSON response as a raw String.
 */
package com.caldalix.salesandmarket.util.myinterface;

public interface OnGsonListener {
    void onGson(String json);
}
