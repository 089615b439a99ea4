/*
 * Displays one of three pages in an X5 web view, chosen by a "type" extra: privacy, user or FAQ.
 * openActivity stores the ProtocolType's string as the extra and starts the activity. initView
 * compares that extra against each type's string, sets the title and loads the URL from
 * ProtocolUtil.loadProtocol. The web view is registered with WebViewBus after loading starts and
 * unregistered in onDestroy.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.ProtocolUtil
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.widget.X5WebView

class ProtocolActivity : BaseWebViewFileActivity<BaseViewModel>() {


    override fun initWebContext(): X5WebView {
        return findViewById(R.id.webView)
    }

    override fun initLayout(): Int = R.layout.activity_protocol

    override fun initViewModel(): Class<BaseViewModel> = BaseViewModel::class.java


    companion object{
        /**
         * Only a stored isFirstLaunch of false makes the intent's class use X5Cookies' application
         * context, which must then be non-null; a missing or true value uses the calling activity.
         * Either way, the calling activity starts it.
         */
        fun openActivity(activity : Activity, type: ProtocolUtil.ProtocolType) {
            val mIntent = Intent()
            mIntent.putExtra("type", type.toString());
            val isFirstLaunch = ObjectSaveToSP.getObjectFromShare(
                activity,
                "app",
                "isFirstLaunch"
            ) as Boolean?
            if(isFirstLaunch != null && !isFirstLaunch){
                mIntent.setClass(X5Cookies.instance.appContext!!, ProtocolActivity::class.java)
            }else{
                mIntent.setClass(activity, ProtocolActivity::class.java)
            }

            activity.startActivity(mIntent)
        }
    }

    override fun initLiveData() {
        super.initLiveData()

    }

    override fun initView() {
        super.initView()
        val type = intent.getStringExtra("type")
        // Wide viewport plus overview mode lets the page lay out at its own width and zoom out to
        // fit the screen.
        findViewById<X5WebView>(R.id.webView).settings.useWideViewPort = true
        findViewById<X5WebView>(R.id.webView).settings.loadWithOverviewMode = true
        // An extra that is missing or matches none of the three types sets no title and loads
        // nothing, but the web view is still registered.
        if(type == ProtocolUtil.ProtocolType.PRIVACY.toString()){
            titleBar?.setTitle("隐私协议")
            // loadProtocol is called twice in each branch: once for the log and once for the load.
            LogUtils.d("协议 隐私 ${ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.PRIVACY)}")
            findViewById<X5WebView>(R.id.webView).loadUrl(ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.PRIVACY))

        }else if(type == ProtocolUtil.ProtocolType.USER.toString()){
            titleBar?.setTitle("用户协议")
            LogUtils.d("协议 用户 ${ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.USER)}")
            findViewById<X5WebView>(R.id.webView).loadUrl(ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.USER))

        }else if(type == ProtocolUtil.ProtocolType.FAQ.toString()){
            titleBar?.setTitle("帮助中心")
            LogUtils.d("帮助中心 ${ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.FAQ)}")
            findViewById<X5WebView>(R.id.webView).loadUrl(ProtocolUtil.getInstance().loadProtocol(ProtocolUtil.ProtocolType.FAQ))
        }

        // Registration comes after the load call.
        registerWebViewBus(this, findViewById(R.id.webView))
    }

    override fun onDestroy() {
        unRegisterWebViewBus(this)
        super.onDestroy()
    }

}
