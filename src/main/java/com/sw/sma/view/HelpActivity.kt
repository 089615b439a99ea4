/*
 * Help menu in which each of four rows opens MyWebActivity. Each row passes a url from the Api
 * singleton under "url" and a fixed title under "title". Only the work-order row checks login
 * first, and it sends a logged-out user to VerifyAuthUtil with the real-name auth url instead.
 */
package com.sw.sma.view

import android.content.Intent

import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout() = R.layout.activity_help

    override fun initViewModel() = BaseViewModel::class.java

    override fun initView() {
        // Usage help and FAQ open directly without any login check.
        mLayoutUseHelp.setOnClickListener {
            startActivity(
                Intent(this, MyWebActivity::class.java).putExtra(
                    "url",
                    Api.getInstance().HELP_URL
                ).putExtra("title", "使用帮助")
            )
        }
        mLayoutFAQ.setOnClickListener {
            startActivity(
                Intent(this,
                    MyWebActivity::class.java).putExtra("url", Api.getInstance().FAQ_URL)
                    .putExtra("title", "常见问题")
            )
        }
        mLayoutKFGDBB.setOnClickListener {
            // Login is checked on each click, so a user who logs in later reaches the page without
            // reopening this screen.
            if (CASInfoUtil.getInstance().isLogin == false) {
                VerifyAuthUtil.verifyLoginAuth(this, Api.getInstance().REAL_NAME_AUTH_URL, false)
            } else {
                startActivity(
                    Intent(
                        this,
                        MyWebActivity::class.java
                    ).putExtra("url", Api.getInstance().KFGDBB_URL)
                        .putExtra("title", "客服工单补报")
                )
            }
        }
        // Intelligent customer service opens without a login check, like the first two rows.
        mLayoutIntelligentCustomerService.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    MyWebActivity::class.java
                ).putExtra("url", Api.getInstance().INTELLIGENT_CUSTOMER_SERVICE_URL)
                    .putExtra("title", "智能客服")
            )
        }
    }

    override fun initLiveData() {
    }
}
