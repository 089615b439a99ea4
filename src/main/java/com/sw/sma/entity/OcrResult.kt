/*
 * Wraps an OCR outcome, with a payload on both success and failure.
 */
package com.sw.sma.entity

sealed class OcrResult<out T> {
    data class Success<out T>(val data: T) : OcrResult<T>()
    data class Failure<out T>(val data: T) : OcrResult<T>()
}
