/*
 * Turns the callback-based X5OKHttpUtil.postJSON into a suspend call. It resumes with the response
 * body, with the literal "302" on a redirect, or with "errorCode: N" on failure. Callers must tell
 * these outcomes apart by the string's content.
 */
package com.pribelio.sw.http_util.http

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun postJsonAsync(url: String, params: String): String = suspendCancellableCoroutine { cont ->
    X5OKHttpUtil.postJSON(url,params,object : HttpUtil.HttpResponseListener {
        override fun onSuccess(msg: String?) {
            if (msg != null) {
                cont.resume(msg)
            }
        }

        override fun onSuccess(msg: String?, cookie: String?) {
            if (msg != null) {
                cont.resume(msg)
            }
        }

        override fun on302(cookie: String?, ticket: String?) {
            cont.resume("302")
        }

        override fun onFail(errorCode: Int) {
            cont.resume("errorCode: $errorCode")
        }

    } )
}
