/*
 * Changes the user's six-digit PIN. The button handler checks the old PIN, the new PIN and the
 * retyped PIN, shows a loading dialog, asks for the phone-state permission and then calls
 * changePin with the old and new values. The result comes back later through two LiveEventBus
 * channels observed in initLiveData. On success the new PIN is saved in shared preferences under
 * the login user name, and the screen closes once the dialog is acknowledged. On error the code is
 * mapped to a message. The observers and the permission fail branch each dismiss the loading
 * dialog, so it is shown before the request starts.
 */
package com.sw.sma.view

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import kotlinx.android.synthetic.main.activity_mobile_shield_apply_set_pwd.*

class MobileShieldSetPasswordActivity : BaseActivity<BaseViewModel>() {

    override fun initLayout(): Int {
        return R.layout.activity_mobile_shield_apply_set_pwd
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLiveData() {
        // These observers are bound to this activity as lifecycle owner. changePin reports its
        // outcome only through these channels, not through a return value.
        LiveEventBus.get("changePinonSuccess", String::class.java)
            .observe(this, object : Observer<String?> {
                override fun onChanged(t: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    // The stored value is whatever the new-PIN field holds when the event arrives.
                    // It is saved under the key "signSdkPwd" for the current login user name.
                    ObjectSaveToSP.setObjectToShare(
                        this@MobileShieldSetPasswordActivity,
                        CASInfoUtil.getInstance().loginUserName,
                        "signSdkPwd",
                        input_passwd_forget_passwd.text.toString()
                    )
                    DialogUtils.createSingleButtonDialog(
                        this@MobileShieldSetPasswordActivity, "密码修改成功！",
                        object :View.OnClickListener{
                            override fun onClick(v: View?) {
                                // The activity closes only after the user taps the dialog button,
                                // not right when success is reported.
                                finish()
                            }

                        }).show()
                }
            })
        LiveEventBus.get("changePinonError", String::class.java)
            .observe(this, object : Observer<String?> {
                override fun onChanged(t: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    // toString on a null payload yields the text "null", so the error lookup
                    // always receives a non-null string.
                    val errorMessage = MobileShieldError.getErrorMessage(t.toString())
                    DialogUtils.createSingleButtonDialog(this@MobileShieldSetPasswordActivity, errorMessage,object :View.OnClickListener{
                        // Does nothing, so the activity stays open and the user can edit the
                        // fields and submit again.
                        override fun onClick(v: View?) {
                        }
                    }).show()
                }
            })
    }

    override fun initView() {
        // Falls back to 1.0 when no scale was saved. The result is cast to Float.
        val fontScale = SpUtils.getParam(
            this,
            "fontScale", 1.0f
        ) as Float
        // Above 1.0 the button height grows by a fixed 1.2 factor: with fontScale 1.3, a height of
        // 100 becomes 120, not 130. At or below 1.0 it scales by fontScale itself, so 0.9 gives 90
        // and 1.0 leaves it unchanged.
        if (fontScale > 1.0f) {
            input_passwd_forget_passwd.maxLines = 2
            input_retype_passwd_forget_passwd.maxLines = 2
            mobileShieldSetPwdText.layoutParams.height = (mobileShieldSetPwdText.layoutParams.height*1.2).toInt()
        } else {
            input_passwd_forget_passwd.maxLines = 1
            input_retype_passwd_forget_passwd.maxLines = 1
            mobileShieldSetPwdText.layoutParams.height = (mobileShieldSetPwdText.layoutParams.height*fontScale).toInt()
        }
        mobileShieldSetPwdText.setOnClickListener {
            if (TextUtils.isEmpty(input_old_passwd.text.toString())) {
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldSetPasswordActivity,
                    "请输入原密码！",
                    null
                ).show()
                return@setOnClickListener
            }
            // The length must be exactly 6, so inputs of 5 or 7 characters are rejected just like
            // an empty one.
            if (TextUtils.isEmpty(input_passwd_forget_passwd.text.toString()) || input_passwd_forget_passwd.text.toString().length != 6) {
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldSetPasswordActivity,
                    "输入的密码长度必须为6位，请重新输入！",
                    null
                ).show()
                return@setOnClickListener
            }
            if (!TextUtils.equals(
                    (input_passwd_forget_passwd.text.toString()),
                    (input_retype_passwd_forget_passwd.text.toString())
                )
            ) {
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldSetPasswordActivity,
                    "两次密码输入不一致！",
                    null
                ).show()
                return@setOnClickListener
            }
            // Each exit after this point dismisses the dialog: the success observer, the error
            // observer, or fail() when permission is denied.
            Utils.getInstance().showLoadingDialog(this@MobileShieldSetPasswordActivity)
            PermissionUtils.getInstance()
                .getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        PostModelUtils.getInstance(this@MobileShieldSetPasswordActivity)
                            .changePin(
                                input_old_passwd.text.toString(),
                                input_passwd_forget_passwd.text.toString()
                            )
                    }

                    override fun fail() {
                        // No request is sent on this path, so no bus event will arrive to close
                        // the loading dialog; it is dismissed here.
                        Utils.getInstance().dismissLoadingDialog()
                        ToastUtils.showShort("需要文件读写权限")
                    }
                })


        }
    }
}
