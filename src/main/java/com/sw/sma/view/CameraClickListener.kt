/*
 * After permission is granted, opens the camera through the fragment and closes the chooser
 * dialog.
 */
package com.sw.sma.view

import android.view.View

class CameraClickListener(private val listener: FileChooserPermissionListener): View.OnClickListener {
    override fun onClick(v: View?) {
        listener.fragment.openCamera()
        listener.fragment.getDialog()?.dismiss()
    }
}
