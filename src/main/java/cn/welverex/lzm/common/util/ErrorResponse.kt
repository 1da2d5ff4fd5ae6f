package cn.welverex.lzm.common.util

import okhttp3.Response

/**
 * 非 2xx 的 HTTP 响应
 */
class ErrorResponse(val response: Response) : Exception("HTTP ${response.code} ${response.request.url}")
