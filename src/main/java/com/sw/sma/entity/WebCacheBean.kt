package com.sw.sma.entity

/**
 * The cached H5 asset names, grouped by file extension.
 */
class WebCacheBean {
    var typeMap: MutableMap<String, MutableSet<String>> = HashMap()
}
