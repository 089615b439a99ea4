package com.sw.sma.entity

/**
 * Reply of the subscription-message query. A stored 订阅消息 row keeps this whole reply, cut down
 * to its own message, as its msgContent.
 */
class MessageListResult {

    var failCode: String? = null
    var retData: RetDataBean? = null

    class RetDataBean {
        var flagNo: String? = null
        var messages: List<MessagesBean>? = null
    }

    class MessagesBean {
        var messageId: String? = null
        var title: String? = null
        var receiptTime: String? = null
        var content: ContentBean? = null
        var detail: List<DetailBean>? = null
        var linkname: String? = null
        var url: String? = null
        var footer: String? = null
    }

    class ContentBean {
        var body: String? = null
    }

    class DetailBean {
        var key: String? = null
        var value: String? = null
    }
}
