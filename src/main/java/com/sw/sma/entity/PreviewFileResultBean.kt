package com.sw.sma.entity

/**
 * Outcome of a file download for preview: code "0" with the saved fileName, or an error msg.
 */
class PreviewFileResultBean {
    var code: String? = null
    var msg: String? = null
    var fileName: String? = null
}
