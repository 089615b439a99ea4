/*
 * Wraps an OCR reply: status code, message, and the card fields if present.
 */
package com.sw.sma.entity

data class IdCardOCRResult(var code: String?, var msg: String?, var data: IdCardNumberResult?)
