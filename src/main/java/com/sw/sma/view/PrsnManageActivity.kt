/*
 * Shows the user's real-name status, refreshed on every onResume from the CAS auth level. Level
 * "1" shows lay2 with the name, a masked ID number and the auth type. Any other level shows lay1,
 * whose idcard_supple entry opens IdCardActivity. Coming back from that screen runs onResume
 * again, so a finished verification appears without further calls.
 */
package com.sw.sma.view

import android.content.Intent
import android.view.View
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.MyUtil
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_prsn_manage.*

class PrsnManageActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int {
        return R.layout.activity_prsn_manage
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        idcard_supple.setOnClickListener {
            val intent = Intent(this@PrsnManageActivity, IdCardActivity::class.java)
            startActivity(intent)
        }

        // The switch-back listener exists only in test builds; in release the button stays hidden
        // and inert.
        if (Api.getInstance().isTest) {
            test_change_button.setOnClickListener {
                lay1.visibility = View.VISIBLE
                lay2.visibility = View.GONE
                test_change_button.visibility = View.GONE
            }
        }
    }

    private fun checkSupple(){
        val realLevel = CASInfoUtil.getInstance().userRealNameAuthLevel
        // Only the string "1" counts as verified; null or any other value falls to the else
        // branch.
        when (realLevel) {
             "1" -> {
                 lay1.visibility = View.GONE
                 lay2.visibility = View.VISIBLE
                 if (Api.getInstance().isTest) {
                     test_change_button.visibility = View.VISIBLE
                 } else {
                     test_change_button.visibility = View.GONE
                 }
                 name.text = CASInfoUtil.getInstance().userRealName
                 // The raw ID number is passed through idcardEncode before display, so the full
                 // number never reaches the view.
                 idcard.text = MyUtil.getInstance().
                                 idcardEncode(CASInfoUtil.getInstance().getiddoc_no())
                 auth_level.text = "身份证认证"
             }
            else -> {
                lay1.visibility = View.VISIBLE
                lay2.visibility = View.GONE
                test_change_button.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        checkSupple()
    }

    override fun initLiveData() {

    }
}
