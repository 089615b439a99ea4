/*
 * Shows the URL from the "url" intent extra in an X5WebView that uses a plain WebViewClient. A
 * loading dialog appears when the screen opens. It is dismissed when a page finishes or the first
 * time a navigation is offered to shouldOverrideUrlLoading. On destroy, the WebView's cache and
 * history are cleared.
 */
package com.sw.sma.view

import android.graphics.Bitmap
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.widget.X5WebView
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class ExternalWebActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int = R.layout.activity_web_external

    override fun initViewModel(): Class<BaseViewModel>? = BaseViewModel::class.java

    override fun initView() {
        // A missing "url" extra throws a NullPointerException here.
        val url = intent.getStringExtra("url")!!
        findViewById<X5WebView>(R.id.mWebView).initDefaultURL(url)
        Utils.getInstance()
            .showLoadingDialog(this)

        findViewById<X5WebView>(R.id.mWebView).webViewClient = object : WebViewClient(){
            override fun onPageStarted(
                webView: WebView?,
                url: String?,
                bitmap: Bitmap?
            ) {
                super.onPageStarted(webView, url, bitmap)
            }

            override fun shouldOverrideUrlLoading(
                webView: WebView?,
                s: String?
            ): Boolean {
                // Returning false lets the WebView load the URL itself; the dialog closes at the
                // first redirect or link, even before that page finishes.
                Utils.getInstance()
                    .dismissLoadingDialog()
                return false
            }
            override fun onPageFinished(
                webView: WebView?,
                s: String?
            ) {
                super.onPageFinished(webView, s)
                Utils.getInstance()
                    .dismissLoadingDialog()
            }

        }

        // The URL is loaded only after the client is set, so the first page's callbacks reach it.
        findViewById<X5WebView>(R.id.mWebView).loadUrl(url)
    }

    override fun initLiveData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also clears the WebView's cached files on disk.
        findViewById<X5WebView>(R.id.mWebView).clearCache(true)
        findViewById<X5WebView>(R.id.mWebView).clearHistory()
    }
}
