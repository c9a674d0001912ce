/*
 * Base RecyclerView adapter: subclasses supply getLayoutId and onBindViewHolder, and this class
 * inflates each row into a bare ViewHolder, taking the item count from the list's size.
 */
package com.caldalix.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 所有Adapter的基类，包装了RecyclerView.Adapter的样例代码
 */
abstract class CommonAdapter<T>(list: List<T>):RecyclerView.Adapter<CommonAdapter.Companion.ViewHolder>() {
    val list: List<T> = list

    var context: Context? = null

    /**
     * 将layout布局转化为View
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if(context == null){
            // Cached from the first parent and reused for every later inflation.
            context = parent.getContext()
        }
        // Passing parent with attachToRoot false applies the XML layout params and leaves
        // attaching to RecyclerView.
        val itemView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    // onBindViewHolder方法在子类中实现

    //子类必须实现返回layout的方法
    abstract fun getLayoutId(): Int

    companion object {
        /**
         * Holds only itemView, so subclasses find child views themselves when binding.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        }
    }
}
