/*
 * Converts attribute-detail lists to and from JSON text with a fresh Gson instance per call.
 */
package cn.welverex.lzm.ec.data.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class AttributeDetailEntityConverters {
    fun stringToObject(value: String): List<AttributeDetailEntity> {
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // AttributeDetailEntity objects instead of generic maps.
        val listType = object : TypeToken<List<AttributeDetailEntity>>() {}.type
        val list: List<AttributeDetailEntity> = Gson().fromJson(value, listType)
        return list
    }

    fun objectToString(list: List<AttributeDetailEntity>): String
        = Gson().toJson(list)
}
