/*
 * Shows playback titles with one entry highlighted. Tapping a title makes it the only selected
 * entry, redraws the list, and sends a local broadcast that carries the entry's video URL. The
 * list given to the constructor is kept as is, not copied, so the selection flags are written onto
 * the caller's objects.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.StreamingPlayback;
import com.caldalix.salesandmarket.data.holder.StreamingPlaybackViewHolder;

import java.util.List;

/**
 * 回放列表适配器
 */

public class StreamingPlaybackAdapter extends RecyclerView.Adapter<StreamingPlaybackViewHolder> {

    private Context mContext;
    private List<StreamingPlayback> mList;

    public StreamingPlaybackAdapter(List<StreamingPlayback> list) {
        this.mList = list;
    }

    @Override
    public StreamingPlaybackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the first parent view and reused for inflating rows, resolving
        // colors and getting the broadcast manager.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        return new StreamingPlaybackViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_streaming_playback, parent, false));
    }

    @Override
    public void onBindViewHolder(StreamingPlaybackViewHolder holder, int position) {

        final StreamingPlayback bean = mList.get(position);

        holder.txt.setText(bean.getTitle());
        // The selected entry is drawn in yellow and every other entry in light black.
        holder.txt.setTextColor(ResourcesCompat.getColor(mContext.getResources(),
                bean.isSelected() ? R.color.yellow : R.color.black_light, null));

        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Comparing by reference leaves only the tapped entry selected; the full redraw
                // that follows repaints both the old and the new highlight.
                for (StreamingPlayback item : mList) {
                    item.setSelected(item == bean);
                }

                StreamingPlaybackAdapter.this.notifyDataSetChanged();

                // Receivers registered with LocalBroadcastManager for this action get the URL
                // under the video_url extra.
                Intent intent = new Intent("com.caldalix.salesandmarket.STREAMING_PLAYBACK");
                intent.putExtra("video_url", bean.getVideoUrl());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
