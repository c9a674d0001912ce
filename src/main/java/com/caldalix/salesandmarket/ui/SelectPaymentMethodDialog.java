/*
 * A dialog with cash, score and cancel choices. A cash or score tap reports the matching PayType
 * to the registered listener, if one is set, and then dismisses the dialog. Cancel only dismisses.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.dialog.BaseDialog;
import com.caldalix.salesandmarket.util.constant.PayType;

public class SelectPaymentMethodDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Optional listener; when it is null a pay choice just closes the dialog.
     */
    private OnSelectListener mOnSelectListener;

    /**
     * Takes no arguments, so the dialog needs no bundle state.
     */
    public static SelectPaymentMethodDialog newInstance() {

        return new SelectPaymentMethodDialog();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_payment_method, container, false);

        TextView txtCash = (TextView) view.findViewById(R.id.txtCash);
        TextView txtScore = (TextView) view.findViewById(R.id.txtScore);
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

        txtCash.setOnClickListener(this);
        txtScore.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, so it sees the choice while the dialog is still
        // showing.
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.txtCash:
                if (mOnSelectListener != null)
                    mOnSelectListener.onSelect(PayType.CASH);
                dismiss();
                break;
            case R.id.txtScore:
                if (mOnSelectListener != null)
                    mOnSelectListener.onSelect(PayType.SCORE);
                dismiss();
                break;
        }
    }

    /**
     * Receives PayType.CASH or PayType.SCORE, whichever row was tapped.
     */
    public interface OnSelectListener {
        public void onSelect(PayType payType);
    }
}
