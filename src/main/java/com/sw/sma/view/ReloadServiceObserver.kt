/*
 * On any event, syncs cookies through X5OKHttpUtil before posting an empty payload on the
 * reLoadService channel.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.pribelio.sw.http_util.http.X5OKHttpUtil

internal object ReloadServiceObserver : Observer<Any?> {
    override fun onChanged(t: Any?) {
        X5OKHttpUtil.syncCookie()
        LiveEventBus.get<Any>("reLoadService").post("")
    }
}
