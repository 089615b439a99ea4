package com.sw.sma.view

import android.os.Looper
import com.privolin.config.Api
import com.sw.cas.CASInfoUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the app's start sets up before a screen opens, and a wait for answers from the portal stand-in. */
fun initApp() {
    val app = RuntimeEnvironment.getApplication()
    Api.instance.init(app)
    com.blankj.utilcode.util.Utils.init(app)
    com.welbera.base.util.ToastUtils.init(app)
    CASInfoUtil.getInstance().initUtil(app)
}

fun waitFor(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The shared loading dialog outlives a test's screens: close it before the next test starts. */
fun closeLoading() {
    com.welbera.base.util.progress.Utils.getInstance().dismissLoadingDialog()
    shadowOf(Looper.getMainLooper()).idle()
}
