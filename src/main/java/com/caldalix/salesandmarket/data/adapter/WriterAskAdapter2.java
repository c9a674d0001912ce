/*
 * Binds WriterAsk items into three registered layouts through the multi-item base adapter: a count
 * header, an audio answer row and a text answer row. The constructor starts with no data and maps
 * each layout type to its layout, and convert fills the views for the holder's type. On both
 * answer rows, the price label forwards taps to one optional listener set through
 * setOnWatchQuestionClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.util.myinterface.OnWatchQuestionClickListener;

/**
 * 作家提问adapter
 */

public class WriterAskAdapter2 extends BaseMultiItemQuickAdapter<WriterAsk, BaseViewHolder> {

    private OnWatchQuestionClickListener mOnWatchQuestionClickListener;

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);

    public WriterAskAdapter2() {
        super(null);
        addItemType(WriterAsk.LAYOUT_MORE, R.layout.item_ask_more);
        addItemType(WriterAsk.LAYOUT_SOUND, R.layout.item_ask2);
        addItemType(WriterAsk.LAYOUT_TEXT, R.layout.item_ask_text2);
    }

    public void setOnWatchQuestionClickListener(OnWatchQuestionClickListener onWatchQuestionClickListener) {
        mOnWatchQuestionClickListener = onWatchQuestionClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WriterAsk item) {
        // The switch has no default, so any type without a case here is left unbound.
        switch (helper.getItemViewType()) {
            case WriterAsk.LAYOUT_MORE:

                // The header uses the item's watcher count as the total number of questions, and
                // it hides the "more" link.
                helper.setText(R.id.txt_count, "共" + item.getWatcherCount() + "条问答");
                helper.getView(R.id.txt_more).setVisibility(View.GONE);

                break;
            case WriterAsk.LAYOUT_SOUND:

                helper.setText(R.id.txt_content, item.getContent());
                TextView txtWatcherPrice = helper.getView(R.id.txt_watcher_price);
                // A paid item shows a listen prompt and an unpaid one shows its price, so a price
                // of 5 reads "5元旁听".
                if (item.hasPaid()) {
                    txtWatcherPrice.setText("点击旁听");
                } else {
                    txtWatcherPrice.setText(item.getWatcherPrice() + "元旁听");
                }
                // item is final so the click reports the exact bean bound to this row; the
                // listener is checked at click time, not at bind time.
                txtWatcherPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnWatchQuestionClickListener != null) {
                            mOnWatchQuestionClickListener.onWatchQuestionClick(item);
                        }
                    }
                });
                helper.setText(R.id.txt_watcher_count, item.getWatcherCount() + "人听过");

                break;
            case WriterAsk.LAYOUT_TEXT:
                // The text row binds only its viewer count, content and price label, using "人查看"
                // wording for the count.
                helper.setText(R.id.txt_watcher_count, item.getWatcherCount() + "人查看");
                helper.setText(R.id.txt_content, item.getContent());
                TextView txtWatcherPrice1 = helper.getView(R.id.txt_watcher_price);
                if (item.hasPaid()) {
                    txtWatcherPrice1.setText("点击查看");
                } else {
                    txtWatcherPrice1.setText(item.getWatcherPrice() + "元查看");
                }
                txtWatcherPrice1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnWatchQuestionClickListener != null) {
                            mOnWatchQuestionClickListener.onWatchQuestionClick(item);
                        }
                    }
                });
                break;
        }
    }
}
