/*
 * Keeps the parent's fields and lookups unchanged; a separate holder type is all it adds.
 */
package com.caldalix.salesandmarket.data.holder;

import android.view.View;

public class LabelValueArrowViewHolder extends LabelValueViewHolder {

    public LabelValueArrowViewHolder(View itemView) {
        super(itemView);
    }
}
