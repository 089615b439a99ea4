package com.sw.sma.Utils

/**
 * Receives the progress of a DownloadManager download on the main thread.
 */
open class DownLoadObserver {
    var downloadInfo: DownloadInfo? = null

    open fun onNext(downloadInfo: DownloadInfo) {
        this.downloadInfo = downloadInfo
    }

    open fun onComplete() {}

    open fun onError(e: Throwable) {}
}
