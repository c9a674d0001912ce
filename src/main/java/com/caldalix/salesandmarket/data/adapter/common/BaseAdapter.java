/*
 * Base for RecyclerView adapters that inflate one layout for every row and count rows from a list
 * they share with subclasses. Subclasses set mLayoutId in setLayoutId and supply onBindViewHolder.
 * The layout is asked for on the first onCreateViewHolder, which also caches the parent's Context
 * in mContext for use when binding.
 */
package com.caldalix.salesandmarket.data.adapter.common;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show up in
     * getItemCount.
     */
    protected List<T> mList;
    protected Context mContext;
    @LayoutRes
    protected int mLayoutId;

    public BaseAdapter(List<T> list) {
        this.mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Taken from the first parent only; until the first view holder is created, mContext is
        // null.
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // Zero means not set yet, so setLayoutId must assign a non-zero resource, or it is called
        // again on each creation.
        if (mLayoutId == 0) {
            setLayoutId();
        }

        // attachToRoot is false because RecyclerView adds the view itself; parent is passed only
        // so the root's layout params resolve.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    protected abstract void setLayoutId();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
