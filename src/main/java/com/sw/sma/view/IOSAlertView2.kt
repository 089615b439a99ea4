/*
 * Shows the same kind of fixed-width, two-button dialog as IOSAlertView, but inflates
 * widget_ios_alert_view2 and leaves the content view entirely to the caller. The single show
 * method builds and shows the dialog, then sizes its window and sets or hides the title. It passes
 * the content TextView to the content lambda and then sets up the buttons. Each button dismisses
 * the dialog before calling the matching listener method.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.welbera.base.util.DensityUtil
import com.sw.sma.R

object IOSAlertView2 {

    interface OnDialogViewClickListener {
        fun onSubmit()

        fun onCancel()
    }

    fun show(
        context: Context,
        title: String?,
        content: (mTvContent:TextView)->Unit,
        cancel: String?,
        submit: String?,
        cancelColor: String?,
        submitColor: String?,
        onDialogViewClickListener: OnDialogViewClickListener
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setView(View.inflate(context, R.layout.widget_ios_alert_view2, null))

        // With cancelable off, only the buttons close the dialog; if cancel and submit are both
        // empty, both buttons are hidden.
        builder.setCancelable(false)
        builder.create()
        val dialog = builder.show()

        dialog.window?.setBackgroundDrawable(null)

        var params: WindowManager.LayoutParams? = null
        // The width is set on the captured attributes and written back so the window applies it.
        dialog.window?.attributes.apply {
            params = this
        }
        params?.width = DensityUtil.dp2px(300f)
        dialog.window?.attributes = params

        // These lookups must follow show(), since the dialog installs the inflated layout only
        // then.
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

        // The lambda runs once, after the title is set, and gets the content view as inflated;
        // this method never changes that view's visibility, so only the lambda can hide it.
        content(mTvContent)

        // Cancel and its divider line are hidden together.
        if (cancel.isNullOrEmpty()) {
            mIosDialogViewLine.visibility = View.GONE
            mTvCancel.visibility = View.GONE
        } else {
            mTvCancel.text = cancel
        }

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

        // Dismissing before notifying means the callback always runs with the dialog already
        // dismissed.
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
