/*
 * Sends a tap on the safety-settings row to one of three places based on the login state read from
 * CASInfoUtil. A logged-in account that is not a visitor opens SafeSetActivity. A visitor gets a
 * dialog that offers ThirdAuthWebActivity. Anyone not logged in causes a "toLogin" event, and the
 * screen closes.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.widget.LinearLayout
import com.blankj.utilcode.util.ActivityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R

class EasyLoginSettingActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int = R.layout.activity_easy_login

    override fun initViewModel(): Class<BaseViewModel>? = BaseViewModel::class.java

    override fun initView() {
        //安全设置
        findViewById<LinearLayout>(R.id.mLayoutSafeSet).setOnClickListener {
            if (CASInfoUtil.getInstance().isLogin) {
                // The visitor check runs only after isLogin is true, so a logged-out user never
                // sees the linking dialog.
                if (CASInfoUtil.getInstance().isVisitor) {
                    AlertDialog.Builder(this@EasyLoginSettingActivity)
                        .setTitle("提示")
                        .setMessage("请关联单一窗口账号")
                        .setPositiveButton("去关联") { _, _ ->
                            ActivityUtils.startActivity(ThirdAuthWebActivity::class.java)
                        }
                        .setNegativeButton("取消") { _, _ ->
                        }
                        .create().show()
                } else {
                    startActivity(SafeSetActivity::class.java)
                }
            } else {
                // Only the event name matters here, because the posted value is an empty string;
                // finish() then removes this screen from the back stack.
                LiveEventBus.get<String>("toLogin").post("")
                finish()
            }
        }
    }

    /**
     * This screen observes no live data.
     */
    override fun initLiveData() {

    }

}
