/*
 * Answers any app-type event, ignoring its value, by posting appTypeResult('1') on the jsFun bus
 * channel.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

internal object AppTypeObserver : Observer<String?> {
    override fun onChanged(t: String?) {
        LiveEventBus.get("jsFun", String::class.java).post("appTypeResult('1')")
    }
}
