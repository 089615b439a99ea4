/*
 * Shows the details of the user's mobile shield. The shield number comes from
 * BusinessLocalPublicUtils using the CAS login info, the company comes from CASInfoUtil, and the
 * owner and validity dates come from intent extras. A copy button puts the displayed number on the
 * clipboard and confirms with a toast.
 */
package com.sw.sma.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView

import com.welbera.base.base.BaseActivity
import com.welbera.base.util.ToastUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils

class MobileShieldDetailsActivity:BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? =R.layout.activity_mobile_shield_apply_details
    override fun initViewModel(): Class<BaseViewModel> =BaseViewModel::class.java
    override fun initView() {
        // The number is read once in initView, so the value shown stays the same until the
        // activity is recreated.
        var masNum=BusinessLocalPublicUtils.getLocalMsString(this,CASInfoUtil.getInstance().loginInfo,"2")

        val shieldNo=findViewById<TextView>(R.id.shieldNoText)
        shieldNo.setText(masNum)
        val shieldSyz=findViewById<TextView>(R.id.shieldSyzText)
        // getStringExtra returns null for an absent key, and TextView shows null as empty text, so
        // a missing extra leaves its field blank.
        shieldSyz.setText(intent.getStringExtra("user"))
        val shieldQymc=findViewById<TextView>(R.id.shieldQymcText)
        shieldQymc.setText(CASInfoUtil.getInstance().userCompany)
        val shieldYxqFrom=findViewById<TextView>(R.id.shieldYxqFromText)
        shieldYxqFrom.setText(intent.getStringExtra("from"))
        val shieldYxqTo=findViewById<TextView>(R.id.shieldYxqToText)
        shieldYxqTo.setText(intent.getStringExtra("to"))

        //复制编号
        val fzText=findViewById<TextView>(R.id.shieldNoFzText)
        fzText.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               var cm=getSystemService(Context.CLIPBOARD_SERVICE)as ClipboardManager
               // The copy takes whatever text shieldNoText holds at click time, not the masNum
               // variable, and uses "text" as the clip label.
               var mClipData=ClipData.newPlainText("text",findViewById<TextView>(R.id.shieldNoText).text.toString())
                cm.setPrimaryClip(mClipData)
                ToastUtils.showShort("复制成功")
            }
        })

    }

    override fun initLiveData() {

    }
}
