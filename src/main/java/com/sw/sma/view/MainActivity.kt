/*
 * Home activity that shows activity_main with LoginViewModel and message display turned off; its
 * view and data setup hooks are empty.
 */
package com.sw.sma.view

import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.viewModel.LoginViewModel

/**
 * 首页
 */
class MainActivity : BaseActivity<LoginViewModel>() {
    override fun initLayout(): Int = R.layout.activity_main
    override fun needShowMsg(): Boolean = false
    override fun initViewModel(): Class<LoginViewModel> = LoginViewModel::class.java
    override fun initView() {
    }

    override fun initLiveData() {
    }
}
