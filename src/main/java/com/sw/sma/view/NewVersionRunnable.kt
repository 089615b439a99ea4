/*
 * Runnable that shows the update dialog with only an update button; SubmitListener starts the APK
 * download for the offered version.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import androidx.lifecycle.LifecycleOwner
import com.sw.sma.entity.UpdateAppResult

class NewVersionRunnable(val context: Context, val lifecycleOwner: LifecycleOwner, val result: UpdateAppResult) : Runnable {

    override fun run() {
        // Passing null as cancel hides both the cancel text and the close icon, and the dialog is
        // not cancelable, so update is its only control.
        UpdateAppAlertView.show(
            context,
            lifecycleOwner,
            "发现新版本",
            "v${result.retData?.aN_VER}",
            Html.fromHtml(result.retData?.aN_DETAIL),
            null,
            "立即更新",
            null,
            null,
            SubmitListener(this)
        )
    }

    class SubmitListener(private val parent: NewVersionRunnable) : UpdateAppAlertView.OnDialogViewClickListener {
        override fun onSubmit(dialog: AlertDialog) {
            UpdateAppAlertView.downloadApk(
                parent.context,
                "${parent.result.retData?.aN_VER}",
                "${parent.result.retData?.aN_URL}",
                "${parent.result.retData?.aN_MD5}"
            )
        }

        /**
         * Left empty because the cancel text that would call it is hidden.
         */
        override fun onCancel() {
        }
    }
}
