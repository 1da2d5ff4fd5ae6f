/*
 * Looks up Android resources through the application object from BaseApp.instance(), so each call
 * works only once that instance exists. getResId instead resolves a resource ID by name, through
 * reflection on the generated R inner classes.
 */
package cn.welverex.lzm.common.util

import android.graphics.drawable.Drawable
import cn.welverex.lzm.common.BaseApp

/**
 * @Description 获取资源文件
 */
object ResUtil {

    fun str(id: Int): String {
        return BaseApp.instance().resources.getString(id)
    }

    fun color(id: Int): Int {
        return BaseApp.instance().resources.getColor(id)
    }

    /**
     * Returns the dimension as whole pixels, truncated from its float value.
     */
    fun dimension(id: Int): Int {
        return BaseApp.instance().resources.getDimensionPixelOffset(id)
    }

    fun drawable(id: Int): Drawable {
        return BaseApp.instance().resources.getDrawable(id)
    }

    //获取资源ID
    fun getResId(packageName: String, className: String, idName: String): Int {
        var id = 0
        try {
            // For packageName "a.b" and className "string" this loads class a.b.R$string.
            val clazz = Class.forName(packageName + ".R\$" + className)
            val field = clazz.getField(idName)
            // R fields are static, so the object passed to getInt is ignored.
            id = field.getInt(clazz)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stays 0 when the class or field is missing.
        return id
    }
}
