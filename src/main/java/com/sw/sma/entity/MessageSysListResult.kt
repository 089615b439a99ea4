/*
 * Holds a parsed system-message list response: result flag, failure text, and data with a
 * timestamp and the list of messages.
 */
package com.sw.sma.entity

class MessageSysListResult {

    var failInfo: String? = null
    var resultFlag: String? = null
    var resultData: ResultDataBean? = null

    class ResultDataBean {

        /**
         * Kept as raw text; nothing here parses it into a time.
         */
        var customerTimestamp: String? = null
        var mobileNewsList: List<MessagesBean>? = null

        class MessagesBean {

            var newsId: String? = null
            var newsTitle: String? = null
            var newsContent: String? = null
            var receiveTime: String? = null
            var creatTime: String? = null
            var publisher: String? = null
            /**
             * Status is raw text; its meaning is left to callers.
             */
            var status: String? = null
            var note: String? = null
        }
    }
}
