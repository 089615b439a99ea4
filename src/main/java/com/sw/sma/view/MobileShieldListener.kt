/*
 * Handles the result of the user lookup: it hides the loading dialog, then loads certificate info
 * when the returned userId matches the logged-in user, or otherwise reports resultLocalCert status
 * "2" with that userId. An error reports status "0".
 */
package com.sw.sma.view

import com.alibaba.fastjson.JSONObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.sma.Utils.PostModel.PostModelUtils
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener

class MobileShieldListener(private val callback: MobileShieldPermissionCallback) : BaseListener {
    override fun onSuccess(message: String?) {
        Utils.getInstance().dismissLoadingDialog()
        val userInfo = JSONObject.parseObject(message)
        val userId: String = userInfo.getString("userId")
        // When the user matches, nothing is posted here; the reply is left to getCertInfoWithJs.
        if ((userId == CASInfoUtil.getInstance().getLoginInfo())) {
            // 获取证书信息
            PostModelUtils.getInstance(callback.activity).getCertInfoWithJs()
        } else {
            LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('2','${userId}')")
        }
    }

    override fun onError(message: String?) {
        Utils.getInstance().dismissLoadingDialog()
        // 失败
        LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('0','')")
    }
}
