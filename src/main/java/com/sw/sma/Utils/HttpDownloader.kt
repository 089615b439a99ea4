/*
 * Downloads a URL to a file on a new background thread and reports the result once through
 * LiveEventBus as a PreviewFileResultBean, on both success and failure.
 */
package com.sw.sma.Utils

import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.entity.PreviewFileResultBean
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * 文件预览下载：fetches url into FileUtil.SDPATH/fileName on a worker thread, then posts
 * "previewFileResult" (code "0" = saved, "1" = failed) for IndexActivity to open it.
 */
class HttpDownloader {

    /**
     * Returns at once. The caller learns the result only from the bus event, which is posted from
     * the worker thread.
     */
    fun downlaodFile(url: String, dir: String, fileName: String) {
        Thread {
            // fileName is set before the try, so the failure event also names the file.
            val bean = PreviewFileResultBean()
            bean.fileName = fileName
            try {
                val request = Request.Builder().url(url).build()
                // use closes the response even when the status check below throws.
                OkHttpClient().newCall(request).execute().use { response ->
                    val body = response.body
                    // A non-2xx status or a missing body becomes an exception, so it takes the
                    // same failure path as network and I/O errors.
                    if (!response.isSuccessful || body == null) {
                        throw IllegalStateException("HTTP " + response.code)
                    }
                    val file = File(FileUtil.downloadDir(dir), fileName)
                    // Streams the body into the file instead of holding it in memory. An existing
                    // file with that name is overwritten.
                    file.outputStream().use { body.byteStream().copyTo(it) }
                }
                // Set only after the use block completes, so "0" means the whole body was written
                // and the streams were closed.
                bean.code = "0"
                bean.msg = "请求成功"
            } catch (e: Exception) {
                bean.code = "1"
                bean.msg = "文件下载失败"
            }
            LiveEventBus.get<PreviewFileResultBean>("previewFileResult").post(bean)
        }.start()
    }
}
