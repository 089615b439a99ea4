/*
 * Supplies the search-history tags for a FlowLayout. Each string becomes an inflated TextView, and
 * setNewData refills the backing list and asks the layout to redraw.
 */
package com.sw.sma.adapter

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.sw.sma.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class SearchHistoryAdapter(val flowlayout: FlowLayout, var list: MutableList<String>) : TagAdapter<String>(list) {

    override fun getView(parent: FlowLayout, position: Int, s: String): View {
        // Inflated against flowlayout but not attached, so the layout's params apply while
        // FlowLayout adds the view itself.
        var mTv: TextView = LayoutInflater.from(flowlayout.context).inflate(R.layout.item_flow_my_msg_search, flowlayout, false) as TextView
        mTv.text = s
        return mTv
    }

    fun setNewData(list: List<String>) {
        // The list is changed in place, so the caller's list passed to the constructor changes
        // too.
        this.list.clear()
        this.list.addAll(list)
        notifyDataChanged()
    }
}
