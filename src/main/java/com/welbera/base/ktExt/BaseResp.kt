/*
 * Generic response envelope carrying a status code, message and payload.
 */
package com.welbera.base.ktExt

data class BaseResp<T>(var code: Int = 0, var msg: String = "", var data: T)
