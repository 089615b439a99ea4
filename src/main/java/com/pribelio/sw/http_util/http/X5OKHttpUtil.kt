/*
 * Wraps OkHttp to send asynchronous GET, form POST, JSON POST and file-download requests, and
 * reports each outcome through listener callbacks from HttpUtil. Every request method first
 * rejects URLs with isErrorUrl. It then builds a request whose Cookie header is the shared
 * cookiesString and whose single User-Agent comes from HttpUtil.getUserAgent(), and enqueues it on
 * the shared okHttpClient. Responses are dispatched by status: 200 goes to onSuccess, 302 to
 * on302, any other code to onFail, and transport IOExceptions to onFail with 408. The annotation
 * silences error-level deprecation diagnostics for the whole file.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.pribelio.sw.http_util.http

import android.text.TextUtils
import android.util.ArrayMap
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.welbera.base.util.ToastUtils
import com.privolin.config.Api
import com.privolin.config.appContext
import com.pribelio.sw.http_util.cookies.cookiesString
import com.pribelio.sw.http_util.cookies.syncCookie
import com.pribelio.sw.http_util.cookies.syncX5Cookie
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * As a singleton, every method shares the same okHttpClient and reads cookiesString at the moment
 * each request is built.
 */
object X5OKHttpUtil {

    /**
     * Passes the application context to both imported cookie helpers, syncCookie first and
     * syncX5Cookie second; when appContext is null, neither runs.
     */
    fun syncCookie() {
        appContext?.let {
            syncCookie(it)
            syncX5Cookie(it)
        }
    }

    /**
     * 错误码
     */
    const val BAD_URL = 20000


    fun isErrorUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return true
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return true
        }
        return false
    }

    /**
     * get请求
     */
    fun get(url: String?, listener: HttpUtil.HttpResponseListener) {
        // Logging happens before validation, so rejected URLs, including null, still appear in the
        // log.
        LogUtils.i(this::class.java.name, "OKHTTP 请求地址 $url")
        // A rejected URL is reported to the listener through onFail with BAD_URL.
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL)
            return
        }

        // The non-null assertion is reached only after isErrorUrl returned false, which excludes
        // null. User-Agent is removed before it is added because addHeader appends rather than
        // replaces, so exactly one value is kept.
        val request = Request.Builder()
            .url(url!!)
            .addQRHeader()
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .build()

        // When okHttpClient is null, no call is created; the method logs and returns without
        // invoking the listener.
        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        // enqueue returns immediately, and OkHttp runs the callbacks below on its own worker
        // thread, not the caller's thread.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                // The toast is posted to the UI thread because this callback runs on an OkHttp
                // background thread; the onFail that follows is still called on that background
                // thread.
                ThreadUtils.runOnUiThread {
                    ToastUtils.showShort("请求超时，请检查网络")
                }
                // Every IOException, whether a timeout, a refused connection or a lookup failure,
                // is reported with the same code, 408.
                listener.onFail(408)
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        // Builds the cookie string as the response Set-Cookie value plus ";",
                        // followed by the Cookie header that was sent. For example, Set-Cookie
                        // "a=1" and a sent "b=2" give "a=1;b=2", and with neither header the
                        // result is "". The lookup of "cookie" finds the "Cookie" header because
                        // OkHttp header names are case-insensitive.
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        // If the body is null, the string concatenation yields the text "null"
                        // rather than an empty string; string() reads the whole body and closes
                        // it.
                        listener.onSuccess(response.body()?.string() + "", cookie)
                    }
                    // OkHttp follows redirects by default, so this branch is reached only when the
                    // client is configured not to follow them.
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        // Location is read after close, which works because headers are already in
                        // memory; a missing Location becomes the string "null".
                        listener.on302(cookie, response.header("Location") + "")
                    }
                    else -> {
                        // Every other code, including other 3xx and all 4xx/5xx statuses, is
                        // passed raw to onFail after the response is closed.
                        response.close()
                        listener.onFail(response.code())
                    }
                }

            }
        })
    }

    /**
     * 文件流请求
     */
    fun getFileSteam(url: String?, listener: HttpUtil.HttpFileResponseListener) {
        // Unlike get, this download overload adds no app-requested-with header and logs nothing
        // before validation.
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL, "下载链接格式错误")
            return
        }

        val request = Request.Builder()
            .url(url!!)
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .build()

        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                listener.onFail(408, "文件下载失败")
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        // The response is not closed here because the returned stream still reads
                        // from its body; the listener gets null when there is no body.
                        listener.onSuccess(response.body()?.byteStream())
                    }
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        // Here on302 receives only the cookie string, with no Location.
                        listener.on302(cookie)
                    }
                    else -> {
                        response.close()
                        listener.onFail(response.code(), "文件下载失败")
                    }
                }

            }
        })
    }

    @Throws(UnsupportedEncodingException::class)
    fun getFileSteam(url: String?, fileName: String, listener: HttpUtil.HttpFileResponseListener) {
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL, "下载链接格式错误")
            return
        }

        // Also sends PDF Content-Type and Content-Disposition request headers. The name is
        // URL-encoded and ".pdf" is appended, so "my report" becomes filename="my+report.pdf",
        // because URLEncoder turns spaces into "+".
        val request = Request.Builder()
            .url(url!!)
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .addHeader("Content-Type","application/pdf;charset=UTF-8")
            .addHeader("Content-Disposition", "attachment; filename=\"${URLEncoder.encode(fileName, "utf-8")}.pdf\"")
            .build()

        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                listener.onFail(408, "文件下载失败")
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        // 服务端以 JSON 返回时表示获取文件出错
                        if (response.header("content-type")?.contains("application/json") == true) {
                            // string() consumes the body, so a JSON response never reaches the
                            // stream path below; both JSON branches return early.
                            val mess = response.body()?.string()
                            LogUtils.i(this::class.java.name, "onResponse: $mess")
                            if (!TextUtils.isEmpty(mess)) {
                                // optString gives "" for a missing key, and malformed JSON throws
                                // inside runCatching, so both cases fall back to the generic
                                // message. For example, {"errMsg":"no file"} yields "no file",
                                // while {"code":1} yields the fallback. onFail still receives 200
                                // as its code.
                                val errMsg = runCatching { JSONObject(mess).optString("errMsg") }.getOrNull()
                                    ?.takeIf { it.isNotEmpty() } ?: "获取文件异常，请联系管理员"
                                listener.onFail(response.code(), errMsg)
                                return
                            }
                            // Reached when the JSON-typed body is null or empty.
                            listener.onFail(response.code(), "获取文件异常，请联系管理员")
                            return
                        }
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        // As in the other overload, the response stays open so the listener can
                        // read the stream.
                        listener.onSuccess(response.body()?.byteStream())
                    }
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        listener.on302(cookie)
                    }
                    else -> {
                        response.close()
                        listener.onFail(response.code(), "文件下载失败")
                    }
                }
            }
        })
    }


    /**
     * post 请求
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 接口回调
     */
    fun post(url: String?, params: ArrayMap<String, String>?, listener: HttpUtil.HttpResponseListener) {
        // Unlike the other methods, this logs at debug level and includes the params map
        // serialized by Gson.
        LogUtils.d("请求方式 post 请求地址 $url params = ${GsonUtils.toJson(params)}")
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL)
            return
        }

        // A null or empty params map produces a form body with no fields, so the POST still goes
        // out, with an empty body. FormBody.Builder.add form-URL-encodes each name and value.
        val formBody = FormBody.Builder().apply {
            params?.forEach { t1, t2 ->
                add(t1, t2)
            }
        }.build()

        // post() sets the method to POST, and the form body supplies the
        // application/x-www-form-urlencoded Content-Type.
        val request = Request.Builder()
            .url(url!!)
            .post(formBody)
            .addQRHeader()
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .build()

        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        call.enqueue(object : Callback {
            // Unlike get, a failure here shows no toast and only reports 408 to the listener.
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                listener.onFail(408)
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        listener.onSuccess(response.body()?.string() + "", cookie)
                    }
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        listener.on302(cookie, response.header("Location") + "")
                    }
                    else -> {
                        response.close()
                        listener.onFail(response.code())
                    }
                }

            }
        })
    }

    /**
     * 请求json
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 接口回调
     */
    fun postJSON(url: String?, params: String, listener: HttpUtil.HttpResponseListener) {
        LogUtils.i(this::class.java.name, "OKHTTP 请求地址 $url")
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL)
            return
        }
        // The params string is sent unchanged with a UTF-8 JSON media type and is not checked for
        // valid JSON.
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params)

        val request = Request.Builder()
            .url(url!!)
            .post(requestBody)
            .addQRHeader()
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .build()
        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                listener.onFail(408)
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        listener.onSuccess(response.body()?.string() + "", cookie)
                    }
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        listener.on302(cookie, response.header("Location") + "")
                    }
                    else -> {
                        response.close()
                        listener.onFail(response.code())
                    }
                }

            }
        })
    }

    /**
     * post 请求
     * @param url 请求地址
     * @param params 请求参数
     * @param listener 接口回调
     */
    fun post(url: String?, params: ArrayMap<String, String>?, jsonParams: String?, listener: HttpUtil.HttpResponseListener) {
        // Behaves like the form post above, except that it can send JSON instead; redirect and
        // failure handling are identical.
        LogUtils.i(this::class.java.name, "OKHTTP 请求地址 $url")
        if (isErrorUrl(url)) {
            listener.onFail(BAD_URL)
            return
        }

        val formBody = FormBody.Builder().apply {
            params?.forEach { t1, t2 ->
                add(t1, t2)
            }
        }.build()

        // Any non-null jsonParams, even an empty string, wins and is sent as the JSON body; the
        // form from params is used only when jsonParams is null. For example, params {a=1} with a
        // null jsonParams sends a=1, while the same params with jsonParams "{}" sends {}.
        val request = Request.Builder()
            .url(url!!)
            .post(jsonParams?.let { RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it) } ?: formBody)
            .addQRHeader()
            .addHeader("Cookie", cookiesString)
            .removeHeader("User-Agent")
            .addHeader("User-Agent", HttpUtil.getUserAgent())
            .build()

        val call = okHttpClient?.newCall(request)
        if (call == null) {
            LogUtils.e(this::class.java.name, "初始化OKHttp Call 失败")
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtils.e(this::class.java.name, "请求失败 = $url")
                e.printStackTrace()
                listener.onFail(408)
            }

            override fun onResponse(call: Call, response: Response) {
                when (response.code()) {
                    200 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        listener.onSuccess(response.body()?.string() + "", cookie)
                    }
                    302 -> {
                        var cookie = ""
                        if (response.header("Set-Cookie") != null) {
                            cookie += "${response.header("Set-Cookie")};"
                        }
                        if (request.header("cookie") != null) {
                            cookie += request.header("cookie")
                        }
                        response.close()
                        listener.on302(cookie, response.header("Location") + "")
                    }
                    else -> {
                        response.close()
                        listener.onFail(response.code())
                    }
                }

            }
        })
    }

    /**
     * Because it is declared inside the object, this extension can be called only where
     * X5OKHttpUtil is in scope as a receiver, as in the request methods above.
     */
    fun Request.Builder.addQRHeader():Request.Builder{
        // The header value is chosen from Api.getInstance().isTest when each request is built, so
        // changing that flag affects later requests but not calls already enqueued.
        if (Api.getInstance().isTest) {
            return addHeader("app-requested-with","sw.apptest.andrion")
        } else {
            return addHeader("app-requested-with","sw.app.andrion")
        }
    }
}
