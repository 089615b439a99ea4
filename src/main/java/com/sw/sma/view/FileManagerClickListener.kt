/*
 * Opens the file manager through the fragment, then dismisses the chooser dialog.
 */
package com.sw.sma.view

import android.view.View

class FileManagerClickListener(private val listener: FileChooserPermissionListener): View.OnClickListener {
    override fun onClick(v: View?) {
        listener.fragment.openFileManager()
        listener.fragment.getDialog()?.dismiss()
    }
}
