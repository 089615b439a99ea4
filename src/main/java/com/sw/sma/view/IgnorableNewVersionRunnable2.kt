package com.sw.sma.view

import android.app.AlertDialog
import android.content.Context
import android.text.Html
import androidx.lifecycle.LifecycleOwner
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.entity.UpdateAppResult

class IgnorableNewVersionRunnable2(
    val context: Context,
    val lifecycleOwner: LifecycleOwner,
    val result: UpdateAppResult
) : Runnable {

    override fun run() {
        UpdateAppAlertView.show(
            context,
            lifecycleOwner,
            "发现新版本",
            "v${result.retData?.aN_VER}",
            Html.fromHtml(result.retData?.aN_DETAIL),
            "忽略该版本",
            "立即更新",
            null,
            null,
            ListenerImpl(this)
        )
    }

    class ListenerImpl(private val parent: IgnorableNewVersionRunnable2) : UpdateAppAlertView.OnDialogViewClickListener {
        override fun onCancel() {
            ObjectSaveToSP.setObjectToShare(parent.context, "update", "version", parent.result.retData?.aN_VER)
        }

        override fun onSubmit(dialog: AlertDialog) {
            UpdateAppAlertView.downloadApk(
                parent.context,
                "${parent.result.retData?.aN_VER}",
                "${parent.result.retData?.aN_URL}",
                "${parent.result.retData?.aN_MD5}"
            )
        }
    }
}
