/*
 * Turns a url and list position into a JSON string used as a shared-element transition name, and
 * parses that string back into a TransitionBean. Both directions go through Gson, so the two
 * methods are inverses.
 */
package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.entity.TransitionBean
import com.google.gson.Gson

object SharedElementUtil {

    fun getTransitionName(url: String?, position: Int): String {
        val gson = Gson()
        val bean = TransitionBean()
        bean.url = url
        bean.position = position
        return gson.toJson(bean, TransitionBean::class.java)
    }

    fun getTransitionBean(jsonStr: String?): TransitionBean? {
        val gson = Gson()
        try {
            // Malformed JSON is caught and yields null, as does a null input string.
            return gson.fromJson(jsonStr, TransitionBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
