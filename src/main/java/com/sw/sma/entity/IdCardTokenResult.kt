/*
 * Holds a token reply with status code, message, token and its expiry.
 */
package com.sw.sma.entity

data class IdCardTokenResult(val code: String,
                             val msg: String,
                             val token: String,
                             val expires: Int)
