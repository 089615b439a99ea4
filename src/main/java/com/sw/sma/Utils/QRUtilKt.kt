/*
 * Adds the scan-filling identification header to an OkHttp request, picking its value by the test
 * flag.
 */
package com.sw.sma.Utils

import com.privolin.config.Api
import okhttp3.Request

/**
 * 用于扫码填报请求的特殊标识
 * */
fun Request.Builder.addQRHeader(): Request.Builder {
    if (Api.instance.isTest) {
        this.addHeader("app-requested-with","sw.apptest.andrion")
    }else {
        this.addHeader("app-requested-with","sw.app.andrion")
    }
    return this
}
