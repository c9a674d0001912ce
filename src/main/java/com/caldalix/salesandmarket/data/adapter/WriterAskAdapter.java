/*
 * Shows a writer's questions in three row kinds, chosen per item by getLayoutType: a "more"
 * header, an audio answer row and a text answer row. onCreateViewHolder inflates a holder class
 * for each view type, and onBindViewHolder fills it by testing the holder's class. Taps on the
 * header and on the price labels go to two listeners that callers supply through the setters. The
 * listeners are read at click time, so they can be set after binding, and taps are ignored while a
 * listener is unset.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.holder.QuestionMoreViewHolder;
import com.caldalix.salesandmarket.data.holder.QuestionTextViewHolder;
import com.caldalix.salesandmarket.data.holder.QuestionViewHolder;
import com.caldalix.salesandmarket.ui.WriterDetailAsksFragment;
import com.caldalix.salesandmarket.util.myinterface.OnWatchQuestionClickListener;

import java.util.List;

/**
 * 作家提问adapter
 */

public class WriterAskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<WriterAsk> mList;
    /**
     * Receives the tapped WriterAsk from the price label of both the audio and text rows.
     */
    private OnWatchQuestionClickListener mOnWatchQuestionClickListener;
    /**
     * Called with no arguments when the header row is tapped.
     */
    private WriterDetailAsksFragment.OnMoreClickListener mOnMoreClickListener;

    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.teacher_default);

    public WriterAskAdapter(List<WriterAsk> list) {
        mList = list;
    }

    public void setOnMoreClickListener(WriterDetailAsksFragment.OnMoreClickListener onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    public void setOnWatchQuestionClickListener(OnWatchQuestionClickListener onWatchQuestionClickListener) {
        mOnWatchQuestionClickListener = onWatchQuestionClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the first parent and reused for inflation and Glide in every later bind.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        switch (viewType) {
            case WriterAsk.LAYOUT_MORE:
                return new QuestionMoreViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_ask_more, parent, false));
            case WriterAsk.LAYOUT_SOUND:
                return new QuestionViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_ask, parent, false));
            // Every view type other than LAYOUT_MORE and LAYOUT_SOUND, including LAYOUT_TEXT, gets
            // the text-answer layout.
            default:
                return new QuestionTextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_ask_text, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WriterAsk bean = mList.get(position);

        // The holder class stands in for the view type here, so each branch must match the holder
        // built for that type in onCreateViewHolder.
        if (holder instanceof QuestionMoreViewHolder) {

            QuestionMoreViewHolder viewHolder = (QuestionMoreViewHolder) holder;
            // The header's count text comes from the bean's name field, shown inside "问答(...)".
            viewHolder.txtCount.setText("问答(" + bean.getName() + ")");

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnMoreClickListener != null) {
                        mOnMoreClickListener.onMoreClick();
                    }
                }
            });

        } else if (holder instanceof QuestionViewHolder) {

            QuestionViewHolder viewHolder = (QuestionViewHolder) holder;

            Glide.with(mContext)
                    .load(bean.getSrc())
                    .apply(mRequestOptions)
                    .into(viewHolder.img);
            viewHolder.txtName.setText(bean.getName());
            viewHolder.txtWatcherCount.setText(bean.getWatcherCount() + "人听过");

            viewHolder.txtContent.setText(bean.getContent());

            // A paid question shows a listen prompt and an unpaid one shows its price, so a price
            // of 9 reads "9元旁听". Both cases send the same bean to the same listener.
            if (bean.hasPaid()) {
                viewHolder.txtWatcherPrice.setText("点击旁听");
            } else {
                viewHolder.txtWatcherPrice.setText(bean.getWatcherPrice() + "元旁听");
            }
            viewHolder.txtWatcherPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnWatchQuestionClickListener != null) {
                        mOnWatchQuestionClickListener.onWatchQuestionClick(bean);
                    }
                }
            });

            // INVISIBLE rather than GONE keeps the button's space in the layout either way.
            viewHolder.btnAsk.setVisibility(bean.isButtonVisible() ? View.VISIBLE : View.INVISIBLE);

        } else if (holder instanceof QuestionTextViewHolder) {

            QuestionTextViewHolder viewHolder = (QuestionTextViewHolder) holder;

            Glide.with(mContext)
                    .load(bean.getSrc())
                    .apply(mRequestOptions)
                    .into(viewHolder.img);
            viewHolder.txtName.setText(bean.getName());
            // Binds like the audio row but with viewing wording ("人已查看", "点击查看", "元查看") instead of
            // listening wording.
            viewHolder.txtWatcherCount.setText(bean.getWatcherCount() + "人已查看");

            viewHolder.txtContent.setText(bean.getContent());

            if (bean.hasPaid()) {
                viewHolder.txtWatcherPrice.setText("点击查看");
            } else {
                viewHolder.txtWatcherPrice.setText(bean.getWatcherPrice() + "元查看");
            }
            viewHolder.txtWatcherPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnWatchQuestionClickListener != null) {
                        mOnWatchQuestionClickListener.onWatchQuestionClick(bean);
                    }
                }
            });

            viewHolder.btnAsk.setVisibility(bean.isButtonVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own layout type becomes the view type, which decides which holder
        // onCreateViewHolder builds.
        return mList.get(position).getLayoutType();
    }
}
