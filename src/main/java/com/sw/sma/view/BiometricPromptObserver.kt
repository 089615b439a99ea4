/*
 * On any event, shows a biometric prompt; after a successful check it loads the password saved for
 * the logged-in user under signSdkPwd, posts it on inputPwdSuccess, and closes the activity's
 * dialog.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.ktExt.BiometricVerifyCallBack
import com.welbera.base.ktExt.showBiometricPrompt
import com.sw.cas.CASInfoUtil
import com.sw.sma.Utils.ObjectSaveToSP

internal class BiometricPromptObserver(private val activity: IndexActivity) : Observer<String?> {
    override fun onChanged(t: String?) {
        showBiometricPrompt(activity, object : BiometricVerifyCallBack {
            override fun onSuccess(result: Any?) {
                // Keyed by the current CAS login user name, so a different login reads a different
                // stored entry.
                val pwd = ObjectSaveToSP.getObjectFromShare(
                    activity,
                    CASInfoUtil.instance.loginUserName,
                    "signSdkPwd"
                )
                LiveEventBus.get("inputPwdSuccess", String::class.java)
                    .post(pwd as String)
                activity.dialog!!.dismiss()
            }
        })
    }
}
