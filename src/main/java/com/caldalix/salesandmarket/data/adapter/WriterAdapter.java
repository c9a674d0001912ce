/*
 * Binds a list of Writer beans into item_writer rows, each showing a Glide-loaded portrait, a name
 * and a summary trimmed to fit, and opening WriterDetailActivity when tapped. The RecyclerView
 * creates holders through onCreateViewHolder, which also captures the Context that
 * onBindViewHolder later needs for Glide and for the click Intent. The adapter keeps the list
 * reference it is given, so getItemCount and binding follow whatever that list holds.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.data.holder.WriterViewHolder;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;

import java.util.List;

/**
 * 作家列表adapter
 */

public class WriterAdapter extends RecyclerView.Adapter<WriterViewHolder> {

    private static final String TAG = "WriterAdapter";

    private Context mContext;
    private List<Writer> mList;
    /**
     * Shared by every bind, so each row shows teacher_default while its image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.teacher_default);

    public WriterAdapter(List<Writer> list) {
        mList = list;
    }

    @Override
    public WriterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Filled from the first parent only and reused afterwards; binding depends on it, which
        // works because a holder is always created before it is bound.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new WriterViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_writer, parent, false));
    }

    @Override
    public void onBindViewHolder(final WriterViewHolder holder, int position) {
        final Writer bean = mList.get(position);

        Glide.with(mContext)
                .load(bean.getSrc())
                .apply(mRequestOptions)
                .into(holder.img);
        holder.txtName.setText(bean.getName());

        //为TextView添加全局布局监听
        holder.txtSummary.setText(bean.getSummary());
        // The summary's line count and ellipsis are only known after layout, so the text is
        // checked from a global layout listener added on each bind.
        ViewTreeObserver vto = holder.txtSummary.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirstRunning = true;

                @Override
                public void onGlobalLayout() {
                    if (!isFirstRunning) {
                        return;
                    }
                    // Removed on its first call so later layout passes don't trim the text again;
                    // a recycled holder gets a fresh listener on its next bind.
                    holder.txtSummary.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    Layout layout = holder.txtSummary.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();

                        //行数不少于2且最后一行被省略时，才截断摘要文字
                        if (lines < 2) {
                            // The listener is already removed, so no later layout pass checks the
                            // text again.
                            return;
                        }
                        // When the last line has no ellipsised characters, the whole summary
                        // already fits and the text is left unchanged.
                        if (layout.getEllipsisCount(lines - 1) == 0) {
                            return;
                        }

                        String showText = holder.txtSummary.getText().toString();
                        // Keeps text up to the last line's visible end, minus its ellipsis count,
                        // minus four more characters, then appends "...". For example, a visible
                        // end of 80 with an ellipsis count of 10 keeps the first 66 characters.
                        showText = showText.substring(0, layout.getLineVisibleEnd(lines - 1) -
                                layout.getEllipsisCount(lines - 1) - 4) + "...";

                        holder.txtSummary.setText(showText);
                        holder.txtSummary.invalidate();
                    }

                    isFirstRunning = false;
                }
            });
        }

        // The click uses the final bean captured for this position, so each row opens the detail
        // screen for its own writer id under "writer_id".
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WriterDetailActivity.class);
                intent.putExtra("writer_id", bean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
