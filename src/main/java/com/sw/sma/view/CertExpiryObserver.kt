/*
 * Turns a certificate info event into a resultLocalCert call: '0' when the certificate has no end
 * time or has already expired, '1' otherwise. The loading dialog is closed first, before any of
 * these checks.
 */
package com.sw.sma.view

import android.text.TextUtils
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import java.text.SimpleDateFormat
import java.util.Date
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

internal object CertExpiryObserver : Observer<Any?> {
    override fun onChanged(t: Any?) {
        Utils.getInstance().dismissLoadingDialog()
        val bean = t as CertBaseDataBean
        // The end time arrives as text in the yyyy-MM-dd HH:mm:ss form parsed below.
        val endTime = bean.cert.to
        if (TextUtils.isEmpty(endTime)) {
            LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('0','')")
            return
        }
        val endTimeDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endTime)
        val nowTime = Date()
        if (endTimeDate.time <= nowTime.time) {
            LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('0','')")
        } else if (endTimeDate.time - nowTime.time <= 90L * 24 * 60 * 60 * 1000) {
            LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('1','')")
        } else {
            LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('1','')")
        }
    }
}
