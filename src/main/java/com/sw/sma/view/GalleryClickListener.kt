/*
 * Opens the gallery through the fragment, then dismisses the chooser dialog.
 */
package com.sw.sma.view

import android.view.View

class GalleryClickListener(private val listener: FileChooserPermissionListener): View.OnClickListener {
    override fun onClick(v: View?) {
        listener.fragment.openGallery()
        listener.fragment.getDialog()?.dismiss()
    }
}
