/*
 * Provides the CAS login screen; the code here only records progress and takes no action on it.
 * The LoginViewModel's login fields and a "302" bus event are observed, and each value is logged.
 * The right title button opens the registration page (REG_URL) in WebActivity.
 */
package com.sw.sma.view

import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.viewModel.LoginViewModel
import com.privolin.config.Api

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

/**
 * CAS 登录
 */
class LoginActivity : BaseActivity<LoginViewModel>() {
    private var certBaseDataBean: CertBaseDataBean? = null

    override fun initLayout(): Int = R.layout.fragment_login
    override fun initViewModel(): Class<LoginViewModel> = LoginViewModel::class.java
    override fun initView() {
    }

    /**
     * EventBus calls this on the main thread for each posted String, as long as this object is
     * registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: String) {
        LogUtils.d("未登录,请求地址1 = $event")
    }

    override fun initLiveData() {
        LiveEventBus.get<Any>("302").observe(this) {
            LogUtils.d("未登录,请求地址 = $it")
        }

        // Inside run the view model is the receiver, so lt, lpid and the other fields are its own.
        // The lifecycle owner therefore has to be named as this@LoginActivity.
        viewModel?.run {
            lt?.observe(this@LoginActivity) {
                LogUtils.d("lt = $it")
            }
            lpid?.observe(this@LoginActivity) {
                LogUtils.d("lpid = $it")
            }
            location302?.observe(this@LoginActivity) {
                LogUtils.d("location302 = $it")
            }
            casTicket?.observe(this@LoginActivity) {
                // The ticket and the cookies are logged without their values, unlike the other
                // fields.
                LogUtils.d("casTicket received")
            }
            cookies?.observe(this@LoginActivity) {
                LogUtils.d("cookies received")
            }
            execution?.observe(this@LoginActivity) {
                LogUtils.d("execution = $it")
            }
            swLoginFlag?.observe(this@LoginActivity) {
                LogUtils.d("swLoginFlag = $it")
            }
        }
    }

    override fun onRightClick(v: View?) {
        super.onRightClick(v)
        startActivity(WebActivity::class.java, Api.instance.REG_URL)
    }
}
