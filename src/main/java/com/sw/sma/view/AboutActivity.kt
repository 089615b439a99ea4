/*
 * Shows an About screen on top of the shared BaseActivity, whose hooks supply the layout, the view
 * model class and the view setup. initView puts the app icon in the logo view and renders a fixed
 * HTML introduction. It wires three buttons: two open ProtocolActivity for the user agreement or
 * the privacy policy, and the third opens ExternalWebActivity on the IPC link taken from Api. No
 * LiveData is observed.
 */
package com.sw.sma.view

import android.content.Intent
import android.text.Html
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseDemoViewModel
import com.sw.sma.R
import com.sw.sma.Utils.ProtocolUtil
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity<BaseDemoViewModel>() {
    override fun initLayout() = R.layout.activity_about

    override fun initViewModel() = BaseDemoViewModel::class.java

    override fun initLiveData() {
    }

    override fun initView() {
        mIvLogo.setImageDrawable(AppUtils.getAppIcon())
        // Html.fromHtml turns the strong tags into bold spans before the text is set.
        mTvContent.text = Html.fromHtml(
            "<font ><strong>“掌上单一窗口”</strong></font>是" +
                    "<font ><strong>“中国国际贸易单一窗口”</strong></font>标准版移动端服务平台，旨在" +
                    "为广大进出口企业提供国际贸易“一站式”业务查询和办理服务，便利企业享受更加便捷、高效、智能的" +
                    "口岸通关服务，实时掌握通关状态、随时随地办理业务，提高办事效率，进一步提升用户体验。"
        )
        mBtnServiceProtocol.setOnClickListener {
            // The protocol screen is launched from whichever activity is currently on top, not
            // necessarily this one.
            val activity = ActivityUtils.getTopActivity()
            ProtocolActivity.openActivity(activity, ProtocolUtil.ProtocolType.USER)
        }
        mBtnPrivacy.setOnClickListener {
            val activity = ActivityUtils.getTopActivity()
            ProtocolActivity.openActivity(activity, ProtocolUtil.ProtocolType.PRIVACY)
        }
        mBtnIPC.setOnClickListener {
            // The link is read from the Api singleton each time the button is tapped and passed
            // under the "url" extra.
            val intent = Intent(this, ExternalWebActivity::class.java)
            intent.putExtra("url", Api.getInstance().IPC_LINK)
            startActivity(intent)
        }
    }


}
