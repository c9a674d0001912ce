/*
 * Callback contract for receiving events of type T, serializable with its implementer.
 */
package com.caldalix.salesandmarket.streaming.receiver;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
