/*
 * Sealed result type in which Success and Failure each carry a value of T.
 */
package com.sw.sma.xymeeting

sealed class MeetingConfigResult<T>{

    data class Success<T>(val data:T):MeetingConfigResult<T>()
    data class Failure<T>(val data:T):MeetingConfigResult<T>()
}
