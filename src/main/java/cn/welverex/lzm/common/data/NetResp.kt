/*
 * Wraps a server reply: a message, a business code, an optional payload, the HTTP status, and an
 * actionType bit field that NetworkBoundResource reads to choose follow-up UI actions. success()
 * accepts a reply only when both the HTTP status and the business code pass. fromJson builds a
 * status-only instance from a raw body and never fills data.
 */
package cn.welverex.lzm.common.data

import cn.welverex.lzm.common.util.AppUtils
import org.json.JSONObject

data class NetResp<T>(val message: String?, val code: Int, val data: T?, var httpCode: Int, var actionType: Int = 0) {

    /**
     * 判断http和业务返回码
     */
    fun success(): Boolean {
        // The HTTP status is checked first. Any 4xx or 5xx status, or a negative one such as the
        // -1 used when none is known, fails whatever the code is. For example, 200 with code 201
        // succeeds, but 404 with code 0 fails.
        return when {
            httpCode / 100 == 4 -> false
            httpCode / 100 == 5 -> false
            httpCode < 0 -> false
            code == 0 || code == 200 || code == 201 -> true
            else -> false
        }
    }

    companion object {
        fun <T> fromJson(json: String?,httpCode: Int?): NetResp<T> {
            // A null or empty body gives code -1, and the message depends on connectivity, so the
            // user can tell a lost network from a server failure.
            return if(json.isNullOrEmpty()) {
                NetResp<T>(if (!AppUtils.isNetworkConnected()) "网络异常" else "数据请求失败", -1, null, httpCode?:-1)
            } else {
                try {
                    json!!.run {
                        JSONObject(this).run {
                            // optString gives "" for a missing key, so a blank message falls back
                            // to a default. optInt gives 0 for a missing code, which success()
                            // counts as OK.
                            NetResp<T>(
                                message = optString("message").takeIf { it.isNotEmpty() } ?: "未知错误",
                                data = null,
                                code = optInt("code"),
                                httpCode = httpCode?:-1,
                                actionType = optInt("actionType"))
                        }
                    }
                } catch (e: Exception) {
                    // An unparseable body lands here with actionType 2, which NetworkBoundResource
                    // handles by toasting the message.
                    NetResp<T>(if (!AppUtils.isNetworkConnected()) "网络异常" else "数据请求失败", -1, null, httpCode?:-1, 2)
                }
            }
        }
    }
}
