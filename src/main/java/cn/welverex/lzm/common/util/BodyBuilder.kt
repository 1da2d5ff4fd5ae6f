package cn.welverex.lzm.common.util

import com.google.gson.JsonParser

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON 请求体。
 *
 * `BodyBuilder().put("a", 1).put("b", "x").build()` gives `{"a":1,"b":"x"}`; null values are left
 * out. `BodyBuilder.build(any)` sends a String (or JSONObject/JSONArray) as it is and any other
 * object as its Gson JSON.
 */
class BodyBuilder {
    private val params = LinkedHashMap<String, Any?>()

    fun put(key: String, value: Any?): BodyBuilder {
        params[key] = if (value is JSONObject || value is JSONArray) JsonParser.parseString(value.toString()) else value
        return this
    }

    fun build(): RequestBody = build(params)

    companion object {
        private val JSON = "application/json; charset=utf-8".toMediaType()

        fun build(any: Any): RequestBody {
            val json = when (any) {
                is String -> any
                is JSONObject, is JSONArray -> any.toString()
                else -> gson.toJson(any)
            }
            return json.toRequestBody(JSON)
        }
    }
}
