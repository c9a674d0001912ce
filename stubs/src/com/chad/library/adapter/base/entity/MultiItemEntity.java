// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): entity.MultiItemEntity.
// Written from this app's call sites; not the library's source.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {

    /**
     * The view type of this row; BaseMultiItemQuickAdapter picks the layout registered for it.
     */
    int getItemType();
}
