// Stand-in for the TDialog library (com.timmy.tdialog): base.TBaseAdapter.
// Written from this app's call sites; not the library's source.
package com.timmy.tdialog.base;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timmy.tdialog.TDialog;

import java.util.List;

/**
 * The rows of a TListDialog: every row inflates the same layout and is bound by onBind. A tap on
 * a row goes to the OnAdapterItemClickListener given to TListDialog.Builder.
 */
public abstract class TBaseAdapter<T> extends RecyclerView.Adapter<BindViewHolder> {

    public interface OnAdapterItemClickListener<T> {
        void onItemClick(BindViewHolder holder, int position, T t, TDialog tDialog);
    }

    private final int mLayoutRes;
    private final List<T> mDatas;
    private OnAdapterItemClickListener<T> mAdapterItemClickListener;
    private TDialog mDialog;

    public TBaseAdapter(@LayoutRes int layoutRes, List<T> datas) {
        mLayoutRes = layoutRes;
        mDatas = datas;
    }

    protected abstract void onBind(BindViewHolder holder, int position, T t);

    /** Called by TListDialog when it takes this adapter. */
    public void setTDialog(TDialog dialog) {
        mDialog = dialog;
    }

    /** Called by TListDialog when it takes this adapter. */
    public void setOnAdapterItemClickListener(OnAdapterItemClickListener<T> listener) {
        mAdapterItemClickListener = listener;
    }

    @NonNull
    @Override
    public BindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutRes, parent, false);
        return new BindViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BindViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int clicked = holder.getAdapterPosition();
                if (mAdapterItemClickListener != null && clicked != RecyclerView.NO_POSITION) {
                    mAdapterItemClickListener.onItemClick(holder, clicked, mDatas.get(clicked), mDialog);
                }
            }
        });
        onBind(holder, position, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
