/*
 * Shows a fixed-width confirmation dialog, built from the widget_ios_alert_view layout, that back
 * press and outside touches cannot close; title, content, cancel and submit texts are optional.
 * Three show overloads only adapt their arguments and forward to the overload taking Spanned
 * content and a content listener, which does all the work. String content is parsed as HTML, and
 * overloads without a content listener pass null. That overload builds and shows the dialog, sizes
 * its window, then fills or hides each view. A button tap dismisses the dialog before calling the
 * matching OnDialogViewClickListener method.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.Html
import android.text.Spanned
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.welbera.base.util.DensityUtil
import com.sw.sma.R

object IOSAlertView {

    /**
     * Callbacks for the two buttons; each one runs after the dialog has already been dismissed.
     */
    interface OnDialogViewClickListener {
        fun onSubmit()

        fun onCancel()
    }

    fun show(
        context: Context,
        title: String?,
        content: String?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ){
        // A null content stays null instead of being parsed, so the content view ends up hidden.
        this.show(context,title,content?.let { Html.fromHtml(it) },cancel,submit,cancelColor,submitColor,onDialogViewClickListener)
    }
    fun show(
        context: Context,
        title: String?,
        content: Spanned?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ){
        // Passing a null content listener leaves the content text without a click handler.
        this.show(context,title,content,null,cancel,submit,cancelColor,submitColor,onDialogViewClickListener)


    }

    fun show(
        context: Context,
        title: String?,
        content: String?,
        contentClickListener: View.OnClickListener?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ){
        this.show(context,title,content?.let { Html.fromHtml(it) },contentClickListener,cancel,submit,cancelColor,submitColor,onDialogViewClickListener)
    }

    fun show(
        context: Context,
        title: String?,
        content: Spanned?,
        contentClickListener: View.OnClickListener?,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setView(View.inflate(context, R.layout.widget_ios_alert_view, null))

        // Back press and outside touches cannot close the dialog, so only the two buttons dismiss
        // it. If both cancel and submit are empty, both buttons are hidden and nothing in the
        // dialog closes it.
        builder.setCancelable(false)
        builder.create()
        val dialog = builder.show()

        // Clearing the window background leaves only the inflated layout's own background visible.
        dialog.window?.setBackgroundDrawable(null)

        var params: WindowManager.LayoutParams? = null
        // The window's attributes object is captured and its width set to the pixel value from
        // dp2px(300f); assigning it back to the window is what makes the new width take effect.
        dialog.window?.attributes.apply {
            params = this
        }
        params?.width = DensityUtil.dp2px(300f)
        dialog.window?.attributes = params

        // Views are looked up only after show(), because before that the dialog has not installed
        // the inflated content.
        val mTvTitle = dialog.findViewById<TextView>(R.id.mTvTitle)
        val mTvContent = dialog.findViewById<TextView>(R.id.mTvContent)
        val mTvCancel = dialog.findViewById<TextView>(R.id.mTvCancel)
        val mIosDialogViewLine = dialog.findViewById<View>(R.id.mIosDialogViewLine)
        val mTvSubmit = dialog.findViewById<TextView>(R.id.mTvSubmit)


        if (title.isNullOrEmpty()) {
            mTvTitle.visibility = View.GONE
        } else {
            mTvTitle.text = title
        }

        // An empty Spanned counts as empty too; the click listener is attached only when content
        // is shown.
        if (content.isNullOrEmpty()) {
            mTvContent.visibility = View.GONE
        } else {
            mTvContent.text = content
            mTvContent.setOnClickListener(contentClickListener)
        }

        // The divider line goes away together with the cancel button.
        if (cancel.isNullOrEmpty()) {
            mIosDialogViewLine.visibility = View.GONE
            mTvCancel.visibility = View.GONE
        } else {
            mTvCancel.text = cancel
        }

        // A color is applied even when its button is hidden; a string Color.parseColor cannot
        // parse throws IllegalArgumentException.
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

        // The dialog is dismissed first and the listener notified second, so the callback always
        // runs with the dialog already dismissed.
        mTvSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                onDialogViewClickListener.onSubmit()
            }

        })
        mTvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                onDialogViewClickListener.onCancel()
            }

        })
    }
}
