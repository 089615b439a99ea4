/*
 * Timer tasks run off the UI thread, so the tab work is posted to the UI thread.
 */
package com.sw.sma.view

import com.blankj.utilcode.util.ThreadUtils
import java.util.TimerTask

class SelectFirstTabTask(val activity: IndexActivity) : TimerTask() {
    override fun run() {
        ThreadUtils.runOnUiThread(SelectFirstTabRunnable(this))
    }
}
