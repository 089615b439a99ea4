/*
 * Selects tab 0 again, but only when it is already the selected tab; any other position is left as
 * it is.
 */
package com.sw.sma.view

import com.google.android.material.tabs.TabLayout
import com.sw.sma.R

class SelectFirstTabRunnable(private val task: SelectFirstTabTask) : Runnable {
    override fun run() {
        // If mTabLayout is not found, the comparison with 0 is false and nothing happens.
        if (task.activity.findViewById<TabLayout>(R.id.mTabLayout)?.selectedTabPosition == 0) {
            task.activity.findViewById<TabLayout>(R.id.mTabLayout)
                .selectTab(task.activity.findViewById<TabLayout>(R.id.mTabLayout).getTabAt(0))
        }
    }
}
