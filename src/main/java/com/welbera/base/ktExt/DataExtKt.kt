/*
 * Unwraps BaseResp envelopes into a payload or into callbacks, and maps null-like strings to
 * empty.
 */
@file:JvmName("DataExtKt")

package com.welbera.base.ktExt

/**
 * 请求数据转化方法扩展
 */
fun <T> dataConvert(resp: BaseResp<T>): T {
    // Success here is code 200; for example, code 0 throws an Exception carrying msg.
    if (resp.code != 200)
        throw Exception(resp.msg)
    return resp.data
}

/**
 * 请求结果转换，code为0时回调响应数据，否则回调错误信息
 * function 先于结果回调，参数为响应信息
 * success 成功回调
 * exception 异常回调
 * fail 失败回调
 */

fun <T> BaseResp<T>.resultConvert(
    function: (String) -> Unit,
    success: (T) -> Unit,
    exception: (Int, String) -> Unit,
    fail: (String) -> Unit
) {
    function(this.msg)
    // Here success is code 0, so a response with code 200 goes to fail; function always runs first
    // with msg.
    if (this.code != 0) {
        fail(this.msg)
    } else {
        success(this.data)
    }
}

/**
 * String为null或为空字符串或为NULL或Null或null字符串转为空字符串格式
 */
fun String?.toNull2String(): String {
    // Matches are exact, so "nULL" or " null" come back unchanged.
    if (this == "null" ||
        this == "Null"
        || this == "NULL"
        || this == null
    ) {
        return ""
    } else {
        return this
    }
}
