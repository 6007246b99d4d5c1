/*
 * Wraps a call result as Success carrying data, or Error carrying an optional HTTP code, message
 * and data.
 */
package com.zenvatra.widi.model

sealed class ApiResponse<T>(
    val data: T? = null,
    val httpCode: Int? = null,
    val message: String? = null
) {
    class Success<T>(data: T) : ApiResponse<T>(data)
    class Error<T>(httpCode: Int? = null, message: String?, data: T? = null) :
            ApiResponse<T>(data, httpCode, message)
}
