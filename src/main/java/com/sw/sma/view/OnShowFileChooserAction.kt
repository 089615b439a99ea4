package com.sw.sma.view

import android.content.Intent

/**
 * Offers the gallery with the camera as a further choice; the result goes to the fragment's
 * mFilePathCallback.
 */
class OnShowFileChooserAction(private val client: BaseWebViewFileFragmentWebChromeClient, private val cameraIntent: Intent) : () -> Unit {
    override fun invoke() {
        val chooserIntent = Intent.createChooser(Intent(Intent.ACTION_PICK).setType("image/*"), "文件选择")
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))
        client.fragment.startActivityForResult(chooserIntent, BaseWebViewFileFragment.REQUEST_FILES)
    }
}
