/*
 * Drives a RecyclerView form for changing a password, built from a list of ChangePassword rows
 * whose layout type picks one of three row views: a title with an input field, a button, or a
 * clickable text. getItemViewType hands each row's layout type to onCreateViewHolder, and
 * onBindViewHolder fills the matching holder by checking its class. Edits in an input are written
 * back into the row bean and reported to the text listener along with the row title. The button
 * reports a confirm click and the text row reports a forget click, and every callback checks its
 * listener for null when it fires, so listeners may be set at any time.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ChangePassword;
import com.caldalix.salesandmarket.data.holder.SettingBtnViewHolder;
import com.caldalix.salesandmarket.data.holder.TextViewHolder;
import com.caldalix.salesandmarket.data.holder.TitleAndInputViewHolder;
import com.caldalix.salesandmarket.util.myinterface.OnConfirmClickListener;
import com.caldalix.salesandmarket.util.myinterface.OnTextChangedListener;

import java.util.List;

public class ChangePasswordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing rows, held as given; the item count and view types are read from this list on each
     * call, and input edits are written into its beans.
     */
    private List<ChangePassword> mList;
    /**
     * Taken from the first parent seen in onCreateViewHolder and reused for every later inflation.
     */
    private Context mContext;
    private OnTextChangedListener mOnTextChangedListener;
    private OnConfirmClickListener mOnConfirmClickListener;
    private OnForgetClickListener mOnForgetClickListener;

    public ChangePasswordAdapter(List<ChangePassword> list) {
        mList = list;
    }

    public void setOnTextChangedListener(OnTextChangedListener onTextChangedListener) {
        mOnTextChangedListener = onTextChangedListener;
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        mOnConfirmClickListener = onConfirmClickListener;
    }

    public void setOnForgetClickListener(OnForgetClickListener onForgetClickListener) {
        mOnForgetClickListener = onForgetClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Any layout type other than the button and text constants falls to the title-and-input
        // row.
        switch (viewType) {
            case ChangePassword.TYPE_BUTTON:
                return new SettingBtnViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_setting_btn, parent, false));
            case ChangePassword.TYPE_TEXT:
                return new TextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_text, parent, false));
            default:
                return new TitleAndInputViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_title_and_input, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChangePassword bean = mList.get(position);
        final String title = bean.getTitle();
        if (holder instanceof TitleAndInputViewHolder) {
            final TitleAndInputViewHolder viewHolder = (TitleAndInputViewHolder) holder;
            viewHolder.txt.setText(title);
            // Only password rows get a masked text input type; other rows keep whatever input type
            // the view already has.
            if (bean.getInputType() == ChangePassword.INPUT_TYPE_TEXT_PASSWORD) {
                viewHolder.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Only the row titled "确认密码" gets the Done action on its keyboard; other rows keep
            // their current IME action.
            if ("确认密码".equals(bean.getTitle())) {
                viewHolder.input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
            // A recycled holder still carries the watcher from its last bind in the view tag.
            // Removing it first keeps the setText below from writing this row's value into an
            // earlier row's bean, and keeps old watchers from piling up on the field.
            if (viewHolder.input.getTag() instanceof TextWatcher) {
                viewHolder.input.removeTextChangedListener((TextWatcher) viewHolder.input.getTag());
            }
            // The value is set before the new watcher is attached, so filling the field does not
            // echo back through the text listener.
            viewHolder.input.setText(bean.getValue());
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String txt = s.toString();
                    bean.setValue(txt);
                    if (mOnTextChangedListener != null) {
                        mOnTextChangedListener.onTextChanged(txt, title);
                    }
                }
            };
            viewHolder.input.addTextChangedListener(watcher);
            // Kept in the tag so the next bind of this holder can find and remove it.
            viewHolder.input.setTag(watcher);
        } else if (holder instanceof SettingBtnViewHolder) {
            SettingBtnViewHolder viewHolder = (SettingBtnViewHolder) holder;
            viewHolder.btn.setText(title);
            // A new click listener replaces the one from any earlier bind, and the confirm
            // callback fires only if one has been set.
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnConfirmClickListener != null) {
                        mOnConfirmClickListener.onConfirmClick();
                    }
                }
            });
        } else if (holder instanceof TextViewHolder) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            viewHolder.txt.setText(title);
            viewHolder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnForgetClickListener != null) {
                        mOnForgetClickListener.onForgetClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each bean's layout type is used directly as the view type, so it must match the
        // constants handled in onCreateViewHolder.
        return mList.get(position).getLayoutType();
    }

    /**
     * Callback for a tap on the text row, registered through setOnForgetClickListener.
     */
    public interface OnForgetClickListener {
        void onForgetClick();
    }
}
