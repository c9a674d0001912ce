// Stand-in for the TDialog library (com.timmy.tdialog): list.TListDialog and its Builder.
// Written from this app's call sites; not the library's source.
package com.timmy.tdialog.list;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

/**
 * A TDialog showing a TBaseAdapter in a RecyclerView. With setListLayoutRes the list sits in the
 * given layout (the first RecyclerView found in it is used, whatever its id); without it the
 * dialog is just a white list.
 */
public class TListDialog extends TDialog {

    @LayoutRes
    private int mListLayoutRes;
    private int mOrientation = LinearLayoutManager.VERTICAL;
    private TBaseAdapter<?> mAdapter;
    private TBaseAdapter.OnAdapterItemClickListener<?> mAdapterItemClickListener;

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    @Override
    protected View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (mAdapter == null) {
            return null;
        }
        View view;
        RecyclerView recyclerView;
        if (mListLayoutRes != 0) {
            view = inflater.inflate(mListLayoutRes, container, false);
            recyclerView = findRecyclerView(view);
            if (recyclerView == null) {
                throw new IllegalStateException("TListDialog: the list layout has no RecyclerView");
            }
        } else {
            recyclerView = new RecyclerView(inflater.getContext());
            recyclerView.setBackgroundColor(Color.WHITE);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view = recyclerView;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(), mOrientation, false));
        TBaseAdapter adapter = mAdapter;
        adapter.setTDialog(this);
        adapter.setOnAdapterItemClickListener((TBaseAdapter.OnAdapterItemClickListener) mAdapterItemClickListener);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Nullable
    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Builder {

        private final TListDialog mDialog = new TListDialog();

        public Builder(FragmentManager fragmentManager) {
            configure(mDialog, fragmentManager);
        }

        /**
         * @param orientation the list's LinearLayoutManager orientation
         */
        public Builder setListLayoutRes(@LayoutRes int layoutRes, int orientation) {
            mDialog.mListLayoutRes = layoutRes;
            mDialog.mOrientation = orientation;
            return this;
        }

        public Builder setAdapter(TBaseAdapter<?> adapter) {
            mDialog.mAdapter = adapter;
            return this;
        }

        public Builder setOnAdapterItemClickListener(TBaseAdapter.OnAdapterItemClickListener<?> listener) {
            mDialog.mAdapterItemClickListener = listener;
            return this;
        }

        public Builder setScreenWidthAspect(Context context, float widthAspect) {
            setScreenWidth(mDialog, context, widthAspect);
            return this;
        }

        public Builder setScreenHeightAspect(Context context, float heightAspect) {
            setScreenHeight(mDialog, context, heightAspect);
            return this;
        }

        public Builder setGravity(int gravity) {
            mDialog.mGravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            mDialog.mDimAmount = dimAmount;
            return this;
        }

        public Builder addOnClickListener(@IdRes int... ids) {
            mDialog.mClickIds = ids;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            mDialog.mOnBindViewListener = listener;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            mDialog.mOnViewClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDialog.mOnDismissListener = listener;
            return this;
        }

        public TListDialog create() {
            return mDialog;
        }
    }
}
