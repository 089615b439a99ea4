/*
 * Glide loading helpers built around one shared RequestOptions kept on the ImageExt singleton.
 * initGlide sets it, replacing any earlier value; the no-argument buildOptions requires it, while
 * the placeholder and error overloads create it on first use, so the first caller's images become
 * the defaults for later no-argument loads. Every set of options caches all disk variants and
 * prefers RGB_565 decoding, which uses two bytes per pixel instead of four.
 */
package com.welbera.base.ktExt

import android.app.Application
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

open class ImageExt() {
    /**
     * Null until initGlide or a buildOptions overload fills it.
     */
    var requestOptions: RequestOptions? = null

    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ImageExt() }
    }
}

/**
 * @Description:  Application的初始化方法
 */
fun Application.initGlide(placeholder: Int, error: Int) {
    //初始化 requestOptions
    ImageExt.instance.requestOptions = RequestOptions().placeholder(placeholder).diskCacheStrategy(
        DiskCacheStrategy.ALL
    ).format(DecodeFormat.PREFER_RGB_565).error(error)
}

/**
 * @ClassName: ImageExt
 * @Description:  glide 加载图片
 */

/*******************************************************
 * glide 实现
 ******************************************************/
fun RequestBuilder<Drawable>.buildOptions(): RequestBuilder<Drawable> {
    // With no images to fall back on, this overload throws instead of creating defaults.
    if (ImageExt.instance.requestOptions == null) {
        throw ExceptionInInitializerError("请先在Application中调用 initGlide 初始化")
    }
    return apply(ImageExt.instance.requestOptions!!)
}

fun RequestBuilder<Drawable>.buildOptions(
    placeholder: Drawable,
    error: Drawable
): RequestBuilder<Drawable> {
    // Only the first call creates the shared options; the placeholder and error passed here are
    // applied on top of them for this load.
    if (ImageExt.instance.requestOptions == null) {
        ImageExt.instance.requestOptions =
            RequestOptions().placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565)
                .error(error)
    }
    return apply(ImageExt.instance.requestOptions!!).placeholder(placeholder).error(error)
}

fun RequestBuilder<Drawable>.buildOptions(placeholder: Int, error: Int): RequestBuilder<Drawable> {
    // Same rule as above, shared with initGlide and the Drawable overload.
    if (ImageExt.instance.requestOptions == null) {
        ImageExt.instance.requestOptions =
            RequestOptions().placeholder(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565)
                .error(error)
    }
    return apply(ImageExt.instance.requestOptions!!).placeholder(placeholder).error(error)
}

fun ImageView.load(url: Any): View {
    Glide.with(this).load(url).buildOptions().into(this)
    return this
}

fun ImageView.load(url: Any, errorImage: Int): View {
    // errorImage serves as both placeholder and error, applied after the shared options so it wins
    // for this load.
    Glide.with(this).load(url).buildOptions()
        .placeholder(errorImage)
        .error(errorImage)
        .into(this)
    return this
}
