/*
 * Shows a certification form as a list of Certify beans, where each bean's layout type picks one
 * of four row kinds. These are label and value with arrow, plain label and value, image upload, or
 * a button. onCreateViewHolder inflates the matching holder, and onBindViewHolder tells the
 * holders apart by class to fill in the label, value or image. Every clickable row reports only
 * its label string to an optional CertifyActivity listener, so the listener tells rows apart by
 * their label text.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Certify;
import com.caldalix.salesandmarket.data.holder.LabelValueArrowViewHolder;
import com.caldalix.salesandmarket.data.holder.LabelValueViewHolder;
import com.caldalix.salesandmarket.data.holder.SettingBtnViewHolder;
import com.caldalix.salesandmarket.data.holder.UploadImgViewHolder;
import com.caldalix.salesandmarket.ui.CertifyActivity;

import java.util.List;

public class CertifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Taken from the first parent in onCreateViewHolder and reused for inflation and Glide loads.
     */
    private Context mContext;
    /**
     * Held by reference; getItemCount and getItemViewType read it directly, so changes to it need
     * a matching notify call.
     */
    private List<Certify> mList;
    private CertifyActivity.OnItemClickListener mOnItemClickListener;

    public CertifyAdapter(List<Certify> list) {
        mList = list;
    }

    /**
     * May be left unset; every click handler checks for null first.
     */
    public void setOnItemClickListener(CertifyActivity.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        RecyclerView.ViewHolder holder;

        // Maps each layout type to its row layout and holder class.
        switch (viewType) {
            case Certify.TYPE_LABEL_VALUE_ARROW:
                holder = new LabelValueArrowViewHolder(LayoutInflater.from(mContext).
                        inflate(R.layout.common_item_label_value_arrow, parent, false));
                break;

            case Certify.TYPE_LABEL_VALUE:
                holder = new LabelValueViewHolder(LayoutInflater.from(mContext).
                        inflate(R.layout.common_item_label_value, parent, false));
                break;

            case Certify.TYPE_UPLOAD_IMG:
                holder = new UploadImgViewHolder(LayoutInflater.from(mContext).
                        inflate(R.layout.common_item_upload_img, parent, false));
                break;

            // Any layout type other than the three listed falls back to the button row.
            default:
                holder = new SettingBtnViewHolder(LayoutInflater.from(mContext).
                        inflate(R.layout.item_setting_btn, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final so the click handlers report this bean's label.
        final Certify bean = mList.get(position);

        // Dispatching by holder class follows the mapping made in onCreateViewHolder.
        if (holder instanceof LabelValueArrowViewHolder) {
            LabelValueArrowViewHolder viewHolder = (LabelValueArrowViewHolder) holder;
            viewHolder.txt.setText(bean.getLabel());
            viewHolder.txtValue.setText(bean.getValue());
            // On label and value rows the whole container takes the click, not just the text.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean.getLabel());
                    }
                }
            });

        } else if (holder instanceof LabelValueViewHolder) {
            LabelValueViewHolder viewHolder = (LabelValueViewHolder) holder;
            viewHolder.txt.setText(bean.getLabel());
            viewHolder.txtValue.setText(bean.getValue());
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean.getLabel());
                    }
                }
            });

        } else if (holder instanceof UploadImgViewHolder) {
            UploadImgViewHolder viewHolder = (UploadImgViewHolder) holder;
            viewHolder.txt.setText(bean.getLabel());
            // The image loads with Glide's default options. Only the image takes the click, not
            // the label.
            Glide.with(mContext).load(bean.getImgUrl()).into(viewHolder.img);
            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean.getLabel());
                    }
                }
            });

        } else if (holder instanceof SettingBtnViewHolder) {
            SettingBtnViewHolder viewHolder = (SettingBtnViewHolder) holder;
            // The label doubles as the button text and as the value sent to the listener.
            viewHolder.btn.setText(bean.getLabel());
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(bean.getLabel());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the bean's own layout type, which is the value onCreateViewHolder switches on.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getLayoutType();
    }
}
