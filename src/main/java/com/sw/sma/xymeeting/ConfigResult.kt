/*
 * Response envelope with a code, a message and an optional ConfigData.
 */
package com.sw.sma.xymeeting

data class ConfigResult(
    var code: String?,
    var msg: String?,
    var data: ConfigData?
)
