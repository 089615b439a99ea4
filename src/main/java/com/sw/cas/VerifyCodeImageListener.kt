/*
 * Captcha image callback. The response stream is read fully into a byte array on the calling
 * thread. The bytes are then loaded into the given ImageView through Glide on the UI thread, using
 * the top activity as Glide's context. Failures and redirects are ignored, so the image stays
 * unchanged.
 */
package com.sw.cas

import android.widget.ImageView
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.welbera.base.util.ActivityUtils
import com.pribelio.sw.http_util.http.HttpUtil
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 *  验证码图片回调
 */
class VerifyCodeImageListener constructor(imageView: ImageView) : HttpUtil.HttpFileResponseListener {
    private val imageView = imageView
    override fun onSuccess(steam: InputStream) {
        val outStream = ByteArrayOutputStream()
        val buffer = ByteArray(4048)
        var count = 0
        // Reads up to 4048 bytes per pass until read returns -1, writing only the count bytes
        // actually read.
        while (steam.read(buffer, 0, 4048).also {
                count = it
            } != -1) {
            outStream.write(buffer, 0, count)
        }
        val data = outStream.toByteArray()
        // Glide loading and view updates are switched to the main thread, since this callback may
        // run elsewhere.
        ThreadUtils.runOnUiThread(Runnable {
            Glide.with(ActivityUtils.getTopActivity()).load(data).into(imageView)
        })
    }

    override fun onFail(errorCode: Int, msg: String) {

    }

    override fun on302(cookie: String) {

    }
}
