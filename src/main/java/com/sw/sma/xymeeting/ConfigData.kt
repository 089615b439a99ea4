/*
 * Holds client credentials, enterprise id, host and port; every field is nullable.
 */
package com.sw.sma.xymeeting

data class ConfigData(
    var client_secret: String?,
    var client_id: String?,
    var enterprise_Id: String?,
    var host: String?,
    var port: String?
)
