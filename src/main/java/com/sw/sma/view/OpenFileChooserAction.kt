package com.sw.sma.view

import android.content.Intent

/**
 * Lets the user pick one file of the given type; the choice goes to the fragment's mUploadMessage.
 */
class OpenFileChooserAction(private val client: BaseWebViewFileFragmentWebChromeClient, private val type: String) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(type)
        client.fragment.startActivityForResult(
            Intent.createChooser(intent, "文件选择"), BaseWebViewFileFragment.REQUEST_UPLOAD
        )
    }
}
