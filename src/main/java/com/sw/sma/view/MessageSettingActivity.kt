/*
 * Builds a settings screen with two rows that open the same subscription panel from
 * MsgSubscribeUtil. Each panel is anchored to the rootView layout, and the two rows differ only in
 * which Api server address they pass.
 */
package com.sw.sma.view

import android.view.View
import android.widget.LinearLayout

import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.MsgSubscribeUtil
import com.privolin.config.Api

class MessageSettingActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? =R.layout.activity_message_setting
    override fun initViewModel(): Class<BaseViewModel> =BaseViewModel::class.java
    override fun initView() {
        // rootView is looked up at click time, and the non-null assertion throws if the layout has
        // no view with that id.
        findViewById<LinearLayout>(R.id.mLayoutMsgFollow).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                MsgSubscribeUtil.showView(this@MessageSettingActivity, findViewById<LinearLayout>(R.id.rootView)!!,Api.getInstance().MAS_SERVER_SUBSCRIBE)
            }
        })
        findViewById<LinearLayout>(R.id.mLayoutMsgLog).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Opens the same panel as the row above, but with the records address.
                MsgSubscribeUtil.showView(this@MessageSettingActivity, findViewById<LinearLayout>(R.id.rootView)!!,Api.getInstance().MAS_SERVER_SUBRECORDS)
            }
        })
    }

    override fun initLiveData() {

    }
}
