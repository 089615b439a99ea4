package com.welbera.base.ktExt

import com.bumptech.glide.request.RequestOptions

open class ImageExt() {
    /**
     * Null until set; every user of instance shares this value.
     */
    var requestOptions: RequestOptions? = null

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ImageExt() }
    }
}
