package com.sw.sma.Utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import com.privolin.config.Api
import com.sw.sma.R

/**
 * 分享：the system share panel carries the app's name and portal address.
 */
object UmengSharedUtil {
    /** The system share panel needs no set-up. */
    @JvmStatic
    fun initUmeng(application: Application) {
    }

    @JvmStatic
    fun show(activity: Activity, anchor: View?) {
        val text = activity.getString(R.string.app_name) + " " + Api.getInstance().CAS_HOST
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.core_share_title)))
    }
}
