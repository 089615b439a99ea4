package com.sw.sma.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter

/**
 * 引导页：one full-screen image per page.
 */
class GuidePageAdapter(private val viewList: List<ImageView>) : PagerAdapter() {

    /**
     * Shows a fixed list of ready-made ImageViews in a ViewPager. Each page's view is added when
     * the pager asks for it and removed when the page is dropped.
     */
    override fun getCount(): Int = viewList.size

    /**
     * instantiateItem returns the view itself as the page key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes by position from the same list, so the list must not change while the adapter is
        // in use.
        container.removeView(viewList[position])
    }
}
