// Stand-in for the TDialog library (com.timmy.tdialog): listener.OnBindViewListener.
// Written from this app's call sites; not the library's source.
package com.timmy.tdialog.listener;

import com.timmy.tdialog.base.BindViewHolder;

public interface OnBindViewListener {

    /**
     * Called once the dialog's layout is inflated, before it is shown.
     */
    void bindView(BindViewHolder viewHolder);
}
