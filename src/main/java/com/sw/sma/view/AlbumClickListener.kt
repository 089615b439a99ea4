/*
 * Handles the album button in the image-source dialog: asks for gallery selection (mode 1) with
 * the request's count, then closes the dialog.
 */
package com.sw.sma.view

import android.view.View
import com.alibaba.fastjson.JSONObject

class AlbumClickListener(private val observer: ImageObserver, private val jsonObject: JSONObject) : View.OnClickListener {
    override fun onClick(v: View?) {
        observer.activity.getImage(1, jsonObject.getIntValue("count"), "")
        observer.activity.dialog?.dismiss()
    }
}
