/*
 * Takes a Base64 signature from the event, re-encodes it in DER form, and stores it and a device
 * id on the activity. It then asks for phone-state permission before fetching certificate info. If
 * either the encoding or the permission fails, the loading dialog is closed and the user is told.
 */
package com.sw.sma.view

import android.util.Base64
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils

internal class SignatureObserver(private val activity: IndexActivity) : Observer<String?> {
    override fun onChanged(t: String?) {
        val signData = Base64.decode(t, Base64.NO_WRAP)
        val sm2Signature = PostModelUtils.getInstance(activity).DEREncodeSM2Signature(signData)
        // A null result means encoding failed.
        if (sm2Signature == null) {
            Utils.getInstance().dismissLoadingDialog()
            DialogUtils.createSingleButtonDialog(activity, "DEREncodeSM2Signature失败！", null).show()
            return
        }

        // Stored as single-line Base64, since NO_WRAP adds no line breaks.
        activity.signDataBase64 = String(Base64.encode(sm2Signature, Base64.NO_WRAP))
        val context = activity
        val loginInfo = CASInfoUtil.instance.loginInfo
        // signDataBase64 and uuid are set before the permission request, so both are already in
        // place by the time getCertInfo runs.
        activity.uuid = BusinessLocalPublicUtils.getId(context, loginInfo)
        PermissionUtils.instance.getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
            override fun success() {
                PostModelUtils.getInstance(activity).getCertInfo()
            }

            override fun fail() {
                Utils.getInstance().dismissLoadingDialog()
                ToastUtils.showShort("需要文件读写权限")
            }
        })
    }
}
