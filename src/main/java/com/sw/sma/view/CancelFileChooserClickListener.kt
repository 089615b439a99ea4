/*
 * Cancels the chooser by answering the pending file callback with null, clearing it, and closing
 * the dialog.
 */
package com.sw.sma.view

import android.view.View

class CancelFileChooserClickListener(private val listener: FileChooserPermissionListener): View.OnClickListener {
    override fun onClick(v: View?) {
        listener.fragment.mFilePathCallback?.onReceiveValue(null)
        listener.fragment.mFilePathCallback = null
        listener.fragment.getDialog()?.dismiss()
    }
}
