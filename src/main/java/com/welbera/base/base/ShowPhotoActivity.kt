/*
 * Displays one zoomable image whose source string arrives in the "data" intent extra and is loaded
 * into a PhotoView.
 */
package com.welbera.base.base

import com.github.chrisbanes.photoview.PhotoView
import com.welbera.base.R
import com.welbera.base.ktExt.load
import com.welbera.base.viewModel.BaseDemoViewModel

class ShowPhotoActivity : BaseActivity<BaseDemoViewModel>() {
    override fun initLayout(): Int? {
        return R.layout.activity_show_photo
    }


    override fun initViewModel() = BaseDemoViewModel::class.java

    override fun initLiveData() {

    }

    override fun initView() {


        // Without the extra, the PhotoView is left empty.
        val data = intent.getStringExtra("data")
        if (data != null) {
           val mIvBigPhoto= this.findViewById<PhotoView>(R.id.mIvBigPhoto)
            mIvBigPhoto.load(data)
        }
    }
}
