/*
 * Reports that no local certificate exists: closes the loading dialog and posts
 * resultLocalCert('0',''), the same result CertExpiryObserver sends for an expired certificate.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils

internal object LocalCertNoneObserver : Observer<String?> {
    override fun onChanged(t: String?) {
        Utils.getInstance().dismissLoadingDialog()
        LiveEventBus.get("jsFun", String::class.java).post("resultLocalCert('0','')")
    }
}
