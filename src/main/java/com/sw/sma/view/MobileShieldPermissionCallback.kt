/*
 * Handles the permission result for the local-certificate check: a grant calls queryUserByUdid
 * with a MobileShieldListener, and a refusal posts resultLocalCert status "3".
 */
package com.sw.sma.view

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils

class MobileShieldPermissionCallback(val activity: IndexActivity) : PermissionUtils.PermissionInterface {
    override fun success() {
        PostModelUtils.getInstance(activity).queryUserByUdid(MobileShieldListener(this))
    }

    override fun fail() {
        LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('3','')")
    }
}
