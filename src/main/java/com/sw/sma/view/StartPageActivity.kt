/*
 * Shows a full-screen start page and, after one second, opens `IndexActivity` or `SplashActivity`,
 * finishing itself. The choice depends on the stored first-launch flag. The delayed handler is
 * kept in a field so that `onDestroy` can cancel the pending navigation.
 */
package com.sw.sma.view

import android.os.Handler
import android.os.Message
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.PreferencesUtils
import com.welbera.base.viewModel.BaseDemoViewModel
import com.sw.sma.R
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.notch.initFullScreen

class StartPageActivity : BaseActivity<BaseDemoViewModel>() {

    private var handler: Handler? = null

    override fun initLayout() = R.layout.activity_start_page

    override fun initViewModel() = BaseDemoViewModel::class.java

    override fun initLiveData() {

    }


    override fun initView() {
        initFullScreen()
        val token: String = PreferencesUtils.getString(this, "token")
        // Only whether a token exists is logged, never its value.
        LogUtils.d("token present = ${token.isNotEmpty()}")
        object : Handler() {
            // The navigation sits in `dispatchMessage`, so any message triggers it; the `what`
            // value 1 plays no part in the choice.
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                LogUtils.d("进入首页")
                val isFirstLaunch = ObjectSaveToSP.getObjectFromShare(applicationContext, "app", "isFirstLaunch") as Boolean?
                if (isFirstLaunch != null && !isFirstLaunch) {
                    startActivityFinish(IndexActivity::class.java)
                } else {
                    startActivityFinish(SplashActivity::class.java)
                }
            }
        }.also { handler = it }.sendEmptyMessageDelayed(1,1000L)

        LogUtils.getConfig().setBorderSwitch(false)
    }

    override fun onDestroy() {
        // Removing the pending message stops navigation from firing if the activity is destroyed
        // within the one-second delay.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }
}
