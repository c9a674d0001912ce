/*
 * Click callback carrying the WriterAsk item whose question was selected.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.bean.WriterAsk;

public interface OnWatchQuestionClickListener {
    void onWatchQuestionClick(WriterAsk writerAsk);
}
