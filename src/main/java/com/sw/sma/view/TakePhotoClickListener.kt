/*
 * Handles the camera button: asks for camera mode 2 with camera "1" and a count of 0, then closes
 * the dialog.
 */
package com.sw.sma.view

import android.view.View

class TakePhotoClickListener(private val observer: ImageObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.activity.getImage(2, 0, "1")
        observer.activity.dialog?.dismiss()
    }
}
