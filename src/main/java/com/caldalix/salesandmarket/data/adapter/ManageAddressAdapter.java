/*
 * Lists saved addresses, showing name, phone, address and a default checkbox, with delete and edit
 * actions on each row. Every action is forwarded to a ManageAddressActivity.OnSetDefaultListener
 * and no action changes the list here. The host updates mList and refreshes the adapter, and the
 * checkbox label follows each address's default flag on the next bind.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.ui.ManageAddressActivity;

import java.util.List;

public class ManageAddressAdapter extends RecyclerView.Adapter<ManageAddressAdapter.ViewHolder> {

    private List<SelectAddress> mList;
    private Context mContext;
    /**
     * Set through setListener; every action is ignored while it is null.
     */
    private ManageAddressActivity.OnSetDefaultListener mListener;

    public ManageAddressAdapter(List<SelectAddress> list) {
        // Keeps the caller's list reference, so the host's edits show up after a notify call.
        this.mList = list;
    }

    public void setListener(ManageAddressActivity.OnSetDefaultListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SelectAddress entity = mList.get(position);
        final boolean isDefault = entity.isDefault();
        holder.textName.setText(entity.getName());
        holder.textPhone.setText(entity.getPhone());
        holder.textAddress.setText(entity.getAddress());

        // The checked state is set before the click listener is attached. A click listener also
        // does not fire on programmatic setChecked, so binding never reports a default change.
        holder.checkBox.setChecked(isDefault);
        if (isDefault) {
            holder.checkBox.setText("默认地址");
        } else {
            holder.checkBox.setText("设为默认");
        }
        // Uses a click listener rather than a checked-change listener, and by the time onClick
        // runs the CheckBox has already flipped. Tapping a non-default address (now checked) asks
        // the host to make it default. Tapping the current default (now unchecked) re-checks it,
        // so the default can only move by choosing another address.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                boolean isChecked = checkBox.isChecked();
                if (isChecked) {
                    if (mListener != null) {
                        mListener.onSetDefault(entity, isChecked);
                    }
                } else {
                    checkBox.setChecked(true);
                }
            }
        });
        // The delete icon and the delete text both call onDelete with the same entity, and the two
        // edit views below both call onEdit.
        holder.iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDelete(entity);
                }
            }
        });
        holder.textDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDelete(entity);
                }
            }
        });
        holder.iconEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEdit(entity);
                }
            }
        });
        holder.textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onEdit(entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once at creation so binds can reuse them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textName;
        TextView textPhone;
        TextView textAddress;
        CheckBox checkBox;
        IconTextView iconDelete;
        TextView textDelete;
        IconTextView iconEdit;
        TextView textEdit;

        public ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.text_name);
            textPhone = itemView.findViewById(R.id.text_phone);
            textAddress = itemView.findViewById(R.id.text_address);
            checkBox = itemView.findViewById(R.id.checkbox);
            iconDelete = itemView.findViewById(R.id.icon_delete);
            textDelete = itemView.findViewById(R.id.text_delete);
            iconEdit = itemView.findViewById(R.id.icon_edit);
            textEdit = itemView.findViewById(R.id.text_edit);
        }

    }
}
