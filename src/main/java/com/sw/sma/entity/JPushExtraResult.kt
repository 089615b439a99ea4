package com.sw.sma.entity

/**
 * The extras JSON of a tapped push notification: the message to open, or a page url.
 */
class JPushExtraResult {
    var messageId: String? = null
    var url: String? = null
}
