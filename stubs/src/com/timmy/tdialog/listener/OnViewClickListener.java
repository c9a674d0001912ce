// Stand-in for the TDialog library (com.timmy.tdialog): listener.OnViewClickListener.
// Written from this app's call sites; not the library's source.
package com.timmy.tdialog.listener;

import android.view.View;

import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;

public interface OnViewClickListener {

    /**
     * A click on one of the views registered with Builder.addOnClickListener.
     */
    void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog);
}
