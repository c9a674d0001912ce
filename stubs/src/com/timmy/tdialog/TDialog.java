// Stand-in for the TDialog library (com.timmy.tdialog): TDialog and TDialog.Builder.
// Written from this app's call sites; not the library's source.
package com.timmy.tdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

/**
 * A DialogFragment built by TDialog.Builder: it inflates the given layout, hands it to the
 * OnBindViewListener, routes clicks on the registered ids to the OnViewClickListener, and sizes
 * and places its window (screen-width/height fractions, gravity, dim).
 *
 * show() and dismiss() may be called any number of times and in any order: show() on a dialog
 * that is already showing does nothing, dismiss() on one that is not showing does nothing.
 */
public class TDialog extends DialogFragment {

    protected FragmentManager mFragmentManager;
    @LayoutRes
    protected int mLayoutRes;
    /** Window size in pixels; 0 means wrap the content. */
    protected int mWidth;
    protected int mHeight;
    protected float mDimAmount = 0.2f;
    protected int mGravity = Gravity.CENTER;
    protected boolean mCancelableOutside = true;
    protected String mTag = "TDialog";
    protected int[] mClickIds;
    protected OnBindViewListener mOnBindViewListener;
    protected OnViewClickListener mOnViewClickListener;
    protected DialogInterface.OnDismissListener mOnDismissListener;

    /** Whether the caller wants the dialog on screen (set by show, cleared by dismiss or cancel). */
    private boolean mShowRequested;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        if (savedInstanceState != null && mFragmentManager == null) {
            // Re-created by the system without the Builder's settings: nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mFragmentManager == null) {
            return null;
        }
        View view = createDialogView(inflater, container);
        if (view == null) {
            return null;
        }
        final BindViewHolder viewHolder = new BindViewHolder(view);
        if (mClickIds != null) {
            for (int id : mClickIds) {
                View clickable = view.findViewById(id);
                if (clickable == null) {
                    continue;
                }
                clickable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnViewClickListener != null) {
                            mOnViewClickListener.onViewClick(viewHolder, v, TDialog.this);
                        }
                    }
                });
            }
        }
        if (mOnBindViewListener != null) {
            mOnBindViewListener.bindView(viewHolder);
        }
        return view;
    }

    /**
     * The content of the dialog; TListDialog supplies a list instead of a plain layout.
     */
    @Nullable
    protected View createDialogView(LayoutInflater inflater, @Nullable ViewGroup container) {
        if (mLayoutRes == 0) {
            return null;
        }
        return inflater.inflate(mLayoutRes, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(mCancelableOutside);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = mWidth > 0 ? mWidth : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = mHeight > 0 ? mHeight : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = mGravity;
        params.dimAmount = mDimAmount;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public TDialog show() {
        if (mShowRequested || mFragmentManager == null || mFragmentManager.isDestroyed()) {
            return this;
        }
        mShowRequested = true;
        if (mFragmentManager.isStateSaved()) {
            mFragmentManager.beginTransaction().add(this, mTag).commitAllowingStateLoss();
        } else {
            show(mFragmentManager, mTag);
        }
        return this;
    }

    @Override
    public void dismiss() {
        if (!mShowRequested) {
            return;
        }
        mShowRequested = false;
        if (getFragmentManager() != null) {
            if (isStateSaved()) {
                dismissAllowingStateLoss();
            } else {
                super.dismiss();
            }
        } else if (mFragmentManager != null && !mFragmentManager.isDestroyed()) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mShowRequested = false;
    }

    /**
     * A Dialog reports its dismissal later, through the main thread's queue. By then this
     * fragment may be showing again with a new Dialog (dismiss() and show() in a row), so the
     * report of an old Dialog must not remove the fragment.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == getDialog()) {
            super.onDismiss(dialog);
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int screenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Copies the settings every dialog kind shares; used by the builders.
     */
    protected static void configure(TDialog dialog, FragmentManager fragmentManager) {
        dialog.mFragmentManager = fragmentManager;
    }

    protected static void setScreenWidth(TDialog dialog, Context context, float aspect) {
        dialog.mWidth = (int) (screenWidth(context) * aspect);
    }

    protected static void setScreenHeight(TDialog dialog, Context context, float aspect) {
        dialog.mHeight = (int) (screenHeight(context) * aspect);
    }

    public static class Builder {

        private final TDialog mDialog = new TDialog();

        public Builder(FragmentManager fragmentManager) {
            configure(mDialog, fragmentManager);
        }

        public Builder setLayoutRes(@LayoutRes int layoutRes) {
            mDialog.mLayoutRes = layoutRes;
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

        public Builder setCancelableOutside(boolean cancelableOutside) {
            mDialog.mCancelableOutside = cancelableOutside;
            return this;
        }

        public Builder setTag(String tag) {
            mDialog.mTag = tag;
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

        public TDialog create() {
            return mDialog;
        }
    }
}
