/*
 * Lets the user change the login password. Tapping the submit view checks the three input fields
 * in order and calls UserUtil.updatePwd only if all checks pass. The screen closes with a toast on
 * success.
 */
package com.sw.sma.view

import android.text.TextUtils
import com.blankj.utilcode.util.StringUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.ToastUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.PwdUtil
import com.sw.sma.Utils.UserUtil
import kotlinx.android.synthetic.main.activity_update_pwd.*

class UpdatePasswordActivity : BaseActivity<BaseViewModel>() {

    override fun initLayout(): Int = R.layout.activity_update_pwd

    override fun initViewModel(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initLiveData() {

    }

    override fun initView() {

        mobileShieldSetPwdText.setOnClickListener {
            // The checks run in order, and the first failure shows a dialog and stops: an empty
            // old password, a new password rejected by PwdUtil.check, or a retyped password that
            // differs.
            if (TextUtils.isEmpty(input_old_passwd.text.toString())) {
                DialogUtils.createSingleButtonDialog(this@UpdatePasswordActivity, "请输入原密码！", null)
                    .show()
                return@setOnClickListener
            }
            // PwdUtil.check returns an error message, and that text is shown unchanged in the
            // dialog. An empty or null result means the new password passed.
            val result = PwdUtil.check(input_passwd_forget_passwd.text.toString())
            if (!StringUtils.isEmpty(result)) {
                DialogUtils.createSingleButtonDialog(this@UpdatePasswordActivity, result, null)
                    .show()
                return@setOnClickListener
            }
            // The comparison is exact text, so for example "abc" and "abc " count as different.
            if (!TextUtils.equals(
                    input_passwd_forget_passwd.text.toString(),
                    input_retype_passwd_forget_passwd.text.toString()
                )
            ) {
                DialogUtils.createSingleButtonDialog(this@UpdatePasswordActivity, "两次密码输入不一致！", null)
                    .show()
                return@setOnClickListener
            }

            UserUtil.updatePwd(
                this@UpdatePasswordActivity,
                input_old_passwd.text.toString(),
                input_passwd_forget_passwd.text.toString(),
                object : UserUtil.OnCheckInfoCallBack {
                    override fun onSuccess() {
                        ToastUtils.showLong("修改登录密码成功")
                        finish()
                    }

                    // On failure the screen stays open with the entered values untouched, and no
                    // message is shown here.
                    override fun onFail() {
                    }

                })

        }
    }
}
