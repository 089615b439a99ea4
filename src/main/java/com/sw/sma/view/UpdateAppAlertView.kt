/*
 * Shows the app-update dialog and drives the update flow around it. getServiceAppInfo fetches the
 * server's latest version, and when it differs posts NewVersionRunnable or
 * IgnorableNewVersionRunnable to the UI thread; those call show with their own listener. show
 * fills a non-cancelable dialog and observes the LiveEventBus keys "progress" and
 * "progressComplete". Pressing update calls downloadApk, whose posts on those keys swap the
 * buttons for a progress bar and then install the file. All the show overloads end in the Spanned
 * one with a content click listener.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.Spanned
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.widget.NumberProgressBar
import com.sw.sma.R
import com.sw.sma.Utils.DownLoadObserver
import com.sw.sma.Utils.DownloadInfo
import com.sw.sma.Utils.DownloadManager
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.entity.UpdateAppResult
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.third_auth_login.R as ThirdAuthLoginR
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import java.io.File

object UpdateAppAlertView {

    /**
     * onCancel runs only from the cancel text, after the dialog is dismissed. onSubmit receives
     * the dialog, but show does not dismiss it on submit.
     */
    interface OnDialogViewClickListener {
        fun onCancel()
        fun onSubmit(dialog: AlertDialog)
    }

    /**
     * The only overload that builds the dialog. The other three convert String content with
     * Html.fromHtml or pass a null content click listener, and then delegate here.
     */
    fun show(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        title: String?,
        version: String?,
        content: Spanned?,
        contentClickListener: View.OnClickListener?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ) {
        //自定义布局对话框
        val builder: AlertDialog.Builder = AlertDialog.Builder(context)
        //创建并填充布局
        val view: View = View.inflate(context, R.layout.widget_update_app_alert_view, null)
        builder.setView(view)
        // Not cancelable, so back presses and outside touches leave the dialog open; only the
        // click handlers set at the end close it.
        builder.setCancelable(false)
        builder.create()
        val dialog: AlertDialog = builder.show()
        val window = dialog.window
        window?.apply {
            setBackgroundDrawable(null)
        }

        val mTvTitle = dialog.findViewById(ThirdAuthLoginR.id.mTvTitle) as TextView
        val mTvNewVersion = dialog.findViewById(R.id.mTvNewVersion) as TextView
        val mIvClose = dialog.findViewById(R.id.mIvClose) as ImageView
        val mTvContent = dialog.findViewById(ThirdAuthLoginR.id.mTvContent) as TextView
        mTvContent.movementMethod = ScrollingMovementMethod.getInstance()
        val mLayoutBtn = dialog.findViewById(R.id.mLayoutBtn) as LinearLayout
        val mProgressBar = dialog.findViewById(R.id.mProgressBar) as NumberProgressBar
        val mTvCancel = dialog.findViewById(R.id.mTvCancel) as TextView
        val mTvSubmit = dialog.findViewById(R.id.mTvSubmit) as TextView

        // Progress goes through a main-looper handler so the bar is updated on the UI thread;
        // msg.arg1 carries the percent from obtainMessage(0, progress, 0).
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                mProgressBar.setProgress(msg.arg1)
            }
        }
        // Both observers are bound to lifecycleOwner. Each show call registers its own pair on the
        // shared keys that downloadApk posts to, and the dialog-state checks decide which dialog
        // reacts.
        LiveEventBus.get("progress", Int::class.java).observe(
            lifecycleOwner, Observer<Int> { progress ->
                // a dialog already closed is left as it was
                if (!dialog.isShowing) return@Observer
                // while downloading the buttons give way to the progress bar
                mLayoutBtn.visibility = View.GONE
                mProgressBar.visibility = View.VISIBLE
                handler.sendMessage(handler.obtainMessage(0, progress, 0))
            }
        )
        LiveEventBus.get("progressComplete", File::class.java).observe(
            lifecycleOwner, Observer<File> { file ->
                // only a dialog whose download was under way installs, also when closed meanwhile
                if (mLayoutBtn.visibility == View.GONE) AppUtils.installApp(file)
            }
        )

        // Each null or empty text hides its view instead of showing it blank.
        if (title.isNullOrEmpty()) {
            mTvTitle.visibility = View.GONE
        } else {
            mTvTitle.text = title
        }

        if (version.isNullOrEmpty()) {
            mTvNewVersion.visibility = View.GONE
        } else {
            mTvNewVersion.text = version
        }

        if (content.isNullOrEmpty()) {
            mTvContent.visibility = View.GONE
        } else {
            mTvContent.text = content
            mTvContent.setOnClickListener(contentClickListener)
        }

        // An empty cancel label also hides the close icon, so together with setCancelable(false)
        // nothing but submit remains.
        if (cancel.isNullOrEmpty()) {
            mTvCancel.visibility = View.GONE
            mIvClose.visibility = View.GONE
        } else {
            mTvCancel.text = cancel
        }

        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
        // a string it cannot parse.
        if (!cancelColor.isNullOrEmpty()) {
            mTvCancel.setTextColor(Color.parseColor(cancelColor))
        }

        if (submit.isNullOrEmpty()) {
            mTvSubmit.visibility = View.GONE
        } else {
            mTvSubmit.text = submit
        }

        if (!submitColor.isNullOrEmpty()) {
            mTvSubmit.setTextColor(Color.parseColor(submitColor))
        }

        // Submit leaves the dialog open so it can show download progress, while cancel dismisses
        // the dialog first and then notifies the listener.
        mTvSubmit.setOnClickListener { onDialogViewClickListener.onSubmit(dialog) }
        mTvCancel.setOnClickListener {
            dialog.dismiss()
            onDialogViewClickListener.onCancel()
        }
        // The close icon only dismisses, and onCancel is not called, so no skipped version is
        // recorded.
        mIvClose.setOnClickListener { dialog.dismiss() }
    }

    fun show(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        title: String?,
        version: String?,
        content: String?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener,
    ) {
        show(
            context,
            lifecycleOwner,
            title,
            version,
            Html.fromHtml(content),
            null,
            cancel,
            submit,
            cancelColor,
            submitColor,
            onDialogViewClickListener
        )
    }

    fun show(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        title: String?,
        version: String?,
        content: Spanned?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener,
    ) {
        show(
            context,
            lifecycleOwner,
            title,
            version,
            content,
            null,
            cancel,
            submit,
            cancelColor,
            submitColor,
            onDialogViewClickListener
        )
    }

    fun show(
        context: Context,
        lifecycleOwner: LifecycleOwner,
        title: String?,
        version: String?,
        content: String?,
        contentClickListener: View.OnClickListener?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ) {
        show(
            context,
            lifecycleOwner,
            title,
            version,
            Html.fromHtml(content),
            contentClickListener,
            cancel,
            submit,
            cancelColor,
            submitColor,
            onDialogViewClickListener
        )
    }

    /**
     * Fetches the latest version from the server and posts a dialog runnable to the view's UI
     * queue when it differs from the installed one. A failure, a redirect, a parse error or an
     * empty version leads to no dialog.
     */
    fun getServiceAppInfo(context: Context, lifecycleOwner: LifecycleOwner, view: View, isShowMsg: Boolean) {
        val requestUrl: String = Api.getInstance().CAS_HOST + "/zsdyckserver/app/getAppVer"
        HttpUtil.get(requestUrl, object : HttpUtil.HttpResponseListener {
            override fun onSuccess(response: String?) {
                // A Gson exception or a null result ends the call without a dialog.
                val result = runCatching { GsonUtils.fromJson(response, UpdateAppResult::class.java) }.getOrNull() ?: return
                val latestVersion = result.retData?.aN_VER
                // Versions compare as exact strings, so "2.3" and "2.3.0" count as different.
                if (latestVersion.isNullOrEmpty() || latestVersion == AppUtils.getAppVersionName()) {
                    return
                }
                // The major part is the text before the first dot. With the app at "2.3.1",
                // "3.0.0" gives "3" against "2" and a non-skippable dialog, while "2.4.0" gives
                // the skippable one. A version with no dot compares whole.
                val currentMajor = AppUtils.getAppVersionName().substringBefore('.')
                when {
                    // a new major version is offered without the option to skip it
                    latestVersion.substringBefore('.') != currentMajor ->
                        view.post(NewVersionRunnable(context, lifecycleOwner, result))
                    isShowMsg ->
                        view.post(IgnorableNewVersionRunnable(context, lifecycleOwner, result))
                    else ->
                        view.post(IgnorableNewVersionRunnable(context, lifecycleOwner, result))
                }
            }

            // HttpUtil answers a fetched page through the cookie overload.
            override fun onSuccess(msg: String?, cookie: String?) = onSuccess(msg)
            override fun on302(cookie: String?, location: String?) {}
            override fun onFail(errorCode: Int) {}
        })
    }

    /**
     * 下载apk  fileUrl url全路径
     * */
    fun downloadApk(context: Context, version: String, fileUrl: String, md5: String) {
        DownloadManager.getInstance().download(fileUrl, md5, object : DownLoadObserver() {
            override fun onNext(downloadInfo: DownloadInfo) {
                super.onNext(downloadInfo)
                LogUtils.d(
                    "下载进度 progress - " + downloadInfo.progress + "   " +
                            "total - " + downloadInfo.total + "  结果 = " + (downloadInfo.progress / downloadInfo.total.toDouble())
                )
                // The percent is progress over total times 100, truncated, so 512 of 2048 gives
                // 25. A total of 0 makes the double NaN or infinite, which toInt turns into 0 or
                // Int.MAX_VALUE.
                LiveEventBus.get("progress", Int::class.java).post(
                    (downloadInfo.progress / downloadInfo.total.toDouble() * 100).toInt()
                )
            }

            override fun onComplete() {
                LogUtils.d("下载进度 完成 ")
                // Posts the downloaded file, looked up again by URL, to the key that show observes
                // for installing.
                LiveEventBus.get("progressComplete", File::class.java).post(DownloadManager.getInstance().getApkFile(fileUrl))

                LogUtils.d("initClearApk 保存文件路径 $fileUrl  ${DownloadManager.getInstance().getApkFile(fileUrl).absolutePath}")
                // Records the app version that started the download and the saved apk path in the
                // "update" store, beside the skipped version written by
                // IgnorableNewVersionRunnable.
                ObjectSaveToSP.setObjectToShare(
                    context, "update", "downLoadCurrentVer", AppUtils.getAppVersionName()
                )
                ObjectSaveToSP.setObjectToShare(
                    context, "update", "downLoadFileUrl",
                    DownloadManager.getInstance().getApkFile(fileUrl).absolutePath
                )
            }

        })
    }

}
