package com.sw.sma.view

import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.progress.Utils
import com.tencent.smtt.sdk.WebView

/**
 * Runs when a page has not reached 100% in time: the loading dialog is closed, as CASWebViewClient
 * does on its own timeout, and the page's progress is left as it is.
 */
class ProgressTimeoutRunnable(private val client: BaseWebViewFileFragmentWebChromeClient, private val view: WebView) : Runnable {
    override fun run() {
        Utils.getInstance().dismissLoadingDialog()
        LogUtils.d("webview 加载超时 url = ${view.url}")
    }
}
