package com.sw.sma.Utils

/** Progress of one download: bytes received so far and the whole length. */
class DownloadInfo(val url: String) {
    var progress: Long = 0
    var total: Long = 0
}
