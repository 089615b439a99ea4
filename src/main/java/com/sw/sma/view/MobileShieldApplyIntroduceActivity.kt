/*
 * Shows an introduction page before the user applies for the mobile shield. A web view loads a
 * page under Api's CAS_HOST, one button closes the screen and another moves on to
 * MobileShieldApplyActivity. A checkbox saves its state to shared preferences through SpUtils.
 */
package com.sw.sma.view

import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api

class MobileShieldApplyIntroduceActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? =R.layout.activity_mobile_shield_apply_introduce
    override fun initViewModel(): Class<BaseViewModel> =BaseViewModel::class.java
    override fun initView() {
        val out=findViewById<TextView>(R.id.outText)
        out.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               finish()
            }
        })
        val apply=findViewById<TextView>(R.id.applyText)
        apply.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Finishing right after starting the apply screen takes this introduction off the
                // back stack, so pressing back from the apply screen skips it.
                startActivity(MobileShieldApplyActivity::class.java)
                finish()
            }

        })

        val x5=findViewById<X5WebView>(R.id.mobileShieldApplyIntroduceWeb)
        // The fragment path follows a '#', so the page route is resolved inside the loaded web app
        // rather than by the server.
        var url= Api.getInstance().CAS_HOST+"/zsdyckweb/#/mobilephoneshield"
        x5.loadUrl(url)


        //保存提示勾选状态
        val checkBox=findViewById<CheckBox>(R.id.tipCheckBox)
        checkBox.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                Log.e("11111","选择状态"+isChecked)
                // Every toggle overwrites the boolean stored under this key, so only the last
                // state chosen is kept.
                SpUtils.setParam(this@MobileShieldApplyIntroduceActivity,"MobileShieldApplyIntroduce" ,isChecked)
            }
        })

    }

    override fun initLiveData() {

    }
}
