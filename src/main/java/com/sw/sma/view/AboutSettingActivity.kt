/*
 * Builds the settings screen that links to legal texts, the About page, help, feedback and a
 * manual update check. initView attaches one click listener per row. The privacy and user rows
 * open ProtocolActivity with a ProtocolType. The version row first writes null into stored
 * preferences and then asks UpdateAppAlertView for the server's app info. The feedback row opens
 * MyWebActivity on the feedback URL with a title and a hidden title bar. The installed version
 * name is shown next to the version row.
 */
package com.sw.sma.view

import android.content.Intent
import com.blankj.utilcode.util.AppUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.ProtocolUtil
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_about_setting.*

class AboutSettingActivity : BaseActivity<BaseViewModel>() {

    override fun initLayout() = R.layout.activity_about_setting

    override fun initViewModel() = BaseViewModel::class.java

    override fun initLiveData() {
    }

    override fun initView() {
        // Both legal rows share ProtocolActivity and differ only in the ProtocolType passed.
        mLayoutPrivacy.setOnClickListener {
            ProtocolActivity.openActivity(this, ProtocolUtil.ProtocolType.PRIVACY)
        }
        mLayoutUser.setOnClickListener {
            ProtocolActivity.openActivity(this, ProtocolUtil.ProtocolType.USER)
        }

        mLayoutAboutUs.setOnClickListener {
            startActivity(AboutActivity::class.java)
        }
        mLayoutVersion.setOnClickListener {
            // Writes null to the "version" entry of the "update" store before the update query
            // starts.
            ObjectSaveToSP.setObjectToShare(this, "update", "version", null)
            // This activity is passed both as context and as the second argument, and the root
            // view of the tapped row is passed along with the flag true.
            UpdateAppAlertView.getServiceAppInfo(
                this,
                this,
                mLayoutVersion.rootView,
                true
            )
        }
        // Prefixes the version name with "v", so a version name of 2.3.1 is shown as v2.3.1.
        mTvVersion.text = "v" + AppUtils.getAppVersionName()
        mLayoutHelp.setOnClickListener {
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }

        mLayoutFeedBack.setOnClickListener {
            val intent = Intent(this, MyWebActivity::class.java)
            // The address, the "titleShow" flag and the title all travel to MyWebActivity as
            // intent extras.
            intent.putExtra("url", Api.getInstance().FEEDBACK_WEB_URL)
            intent.putExtra("titleShow", false)
            intent.putExtra("title", "意见反馈")
            startActivity(intent)
        }
    }

}
