/*
 * Serves a fixed list of fragment instances to a ViewPager2, in the order they were added.
 */
package com.sw.sma.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * @Des: ViewPager2适配器
 */
class ViewPager2Adapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    val list: MutableList<Fragment> = mutableListOf()

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Does not notify the adapter, so fragments are expected to be added before it is attached or
     * followed by a notify call.
     */
    fun add(fragment: Fragment) {
        list.add(fragment)
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance rather than creating a new one.
        return list[position]
    }
}
