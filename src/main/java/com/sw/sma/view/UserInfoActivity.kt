/*
 * Shows the signed-in user's name and a type label, both read from the CASInfoUtil singleton. A
 * tap on the personal-management row either opens PrsnManageActivity or shows a one-button dialog.
 * Every decision is a substring test on the userType and opType strings, so the order of the tests
 * decides which branch wins.
 */
package com.sw.sma.view

import android.content.Intent
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import kotlinx.android.synthetic.main.activity_userinfo.*

class UserInfoActivity:BaseActivity<BaseViewModel>(){
    override fun initLayout(): Int {
        return R.layout.activity_userinfo
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        // 设置用户名
        mTvUsername.text = CASInfoUtil.getInstance().userName

        // A userType containing 900 takes its label from opType, testing 8 before 6. Any other
        // userType is tested in the order 2, 4, 5, 1, 3, so a value such as 12 gets the label for
        // 2. When nothing matches, the text view keeps whatever the layout gives it.
        if (CASInfoUtil.getInstance().userType.contains("900")){
            if (CASInfoUtil.getInstance().opType.contains("8")){
                mTvUserType.text = "部门操作员"
            } else if (CASInfoUtil.getInstance().opType.contains("6")){
                mTvUserType.text = "部门管理员"
            }
        } else {
            if (CASInfoUtil.getInstance().userType.contains("2")){
                mTvUserType.text = "个人用户"
            } else if (CASInfoUtil.getInstance().userType.contains("4")){
                mTvUserType.text = "匿名用户"
            } else if (CASInfoUtil.getInstance().userType.contains("5")){
                mTvUserType.text = "境外用户"
            } else if (CASInfoUtil.getInstance().userType.contains("1")){
                mTvUserType.text = "企业管理员"
            } else if (CASInfoUtil.getInstance().userType.contains("3")){
                mTvUserType.text = "企业操作员"
            }
        }

        mLayoutPrsnManage.setOnClickListener {
            // Uses the same substring rule: a userType containing 1, 2 or 3 opens the management
            // screen. A plain 900 contains none of these digits, so it gets the dialog instead.
            if (CASInfoUtil.getInstance().userType.contains("1") || CASInfoUtil.getInstance().userType.contains(
                    "2"
                ) || CASInfoUtil.getInstance().userType.contains("3")){
                val intent = Intent(this, PrsnManageActivity::class.java)
                startActivity(intent)
            } else {
                DialogUtils.createSingleButtonDialog(this, "您的账号类型暂不支持", null).show()
            }
        }

    }

    override fun initLiveData() {
    }
}
