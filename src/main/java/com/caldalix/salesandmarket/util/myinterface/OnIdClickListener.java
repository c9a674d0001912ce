/*
 * Click callback carrying one int id, with no view or event.
 */
package com.caldalix.salesandmarket.util.myinterface;

/**
 * 点击后获取点击类型的id的回调接口
 */

public interface OnIdClickListener {
    void onClick(int id);
}
