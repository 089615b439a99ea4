/*
 * One shared instance runs each download on its own new thread through a single OkHttpClient and
 * writes to the file that getApkFile derives from the URL. Every observer callback is posted
 * through mainHandler, so onNext, onComplete and onError run on the main thread in the order they
 * were posted. onComplete comes only after a full copy that also passes the MD5 check when an MD5
 * is given; any exception ends the download with one onError instead.
 */
package com.sw.sma.Utils

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.Utils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * 下载安装包：fetches the apk into the app's download directory, reports progress on the main
 * thread, and refuses a file whose MD5 differs from the one the version check gave.
 */
class DownloadManager private constructor() {
    companion object {
        private val downloadManager: DownloadManager by lazy { DownloadManager() }

        @JvmStatic
        fun getInstance() = downloadManager
    }

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getApkFile(url: String): File {
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // filesDir is the fallback.
        val dir = Utils.getApp().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: Utils.getApp().filesDir
        return File(dir, url.substringBefore('?').substringAfterLast('/'))
    }

    fun download(url: String, md5: String?, observer: DownLoadObserver) {
        Thread {
            val file = getApkFile(url)
            val info = DownloadInfo(url)
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code)
                    // contentLength is -1 when the server gives no length, which the percent step
                    // allows for.
                    info.total = body.contentLength()
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            var lastPercent = -1L
                            while (true) {
                                val len = input.read(buffer)
                                if (len < 0) break
                                output.write(buffer, 0, len)
                                info.progress += len
                                // With a known length, 4096 of 8192 bytes gives 50; with no length
                                // the byte count stands in, so every read posts.
                                val percent = if (info.total > 0) info.progress * 100 / info.total else info.progress
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    // Each post gets its own copy because info keeps changing on
                                    // this thread while the main thread reads.
                                    val snapshot = DownloadInfo(url).also { it.progress = info.progress; it.total = info.total }
                                    mainHandler.post { observer.onNext(snapshot) }
                                }
                            }
                        }
                    }
                }
                // A null or empty md5 skips the check; the comparison ignores case, and a
                // mismatched file is deleted before the error.
                if (!md5.isNullOrEmpty() && !EncryptUtils.encryptMD5File2String(file).equals(md5, true)) {
                    file.delete()
                    throw IOException("MD5 mismatch")
                }
                mainHandler.post { observer.onComplete() }
            } catch (e: Exception) {
                mainHandler.post { observer.onError(e) }
            }
        }.start()
    }
}
