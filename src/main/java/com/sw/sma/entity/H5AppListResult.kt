/*
 * Holds a parsed app-list response: a result flag, failure text, and result data with the list of
 * apps. Each app carries its own and its first-level business type names and indexes, icon, link
 * and status flags.
 */
package com.sw.sma.entity

class H5AppListResult {

    var resultData: ResultDataBean? = null
    var failInfo: String? = null
    var resultFlag: String? = null

    class ResultDataBean {
        var allApp: List<AllAppBean>? = null

        class AllAppBean {

            var appId: String? = null
            var appName: String? = null
            var appBizType: String? = null
            var appBiztypeName: String? = null
            var appBiztypeIndex: String? = null
            var appFirstBizType: String? = null
            var appFirstBiztypeName: String? = null
            var appFirstBiztypeIndex: String? = null
            var appDescribe: String? = null
            /**
             * Ordering indexes are strings, so comparing them compares text, not numbers.
             */
            var appIndex: String? = null
            var appIcon: String? = null
            var appUrl: String? = null
            var appUseScope: Any? = null
            /**
             * Flags stay as strings; nothing here turns them into booleans.
             */
            var isHot: String? = null
            var isNew: String? = null
            var isUse: String? = null
            var isDefaultShow: String? = null
            var appDefaultIndex: String? = null
            var creatTime: String? = null
            var note: Any? = null
            var myAppIndex: Any? = null
        }
    }
}
