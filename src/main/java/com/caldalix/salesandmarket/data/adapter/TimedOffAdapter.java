/*
 * Binds each timer-option row in the dialog list with its text, and shows the check icon only on
 * checked options; INVISIBLE keeps the icon's space, so unchecked rows stay aligned with the
 * checked one.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.TimedOff;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;

import java.util.List;

public class TimedOffAdapter extends TBaseAdapter<TimedOff> {

    public TimedOffAdapter(int layoutRes, List datas) {
        super(layoutRes, datas);
    }

    @Override
    protected void onBind(BindViewHolder holder, int position, TimedOff timedOff) {

        holder.setText(R.id.txt, timedOff.getText());

        IconTextView icon = (IconTextView) holder.getView(R.id.icon);
        icon.setVisibility(timedOff.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
