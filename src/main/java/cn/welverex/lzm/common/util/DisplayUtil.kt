/*
 * Converts dp to pixels and reads dimension resources, using the application context from BaseApp
 * when no context is given.
 */
package cn.welverex.lzm.common.util

import android.content.Context

import androidx.annotation.DimenRes

import cn.welverex.lzm.common.BaseApp

/**
 * 尺寸转换
 */
object DisplayUtil {

    fun dip2px(context: Context?, dp: Float): Int {
        val density = (context ?: BaseApp.instance()).resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 28.
        return (dp * density + 0.5f).toInt()
    }

    fun dip2px(context: Context?, dp: Int): Int = dip2px(context, dp.toFloat())

    /**
     * 尺寸资源的像素值
     */
    fun getResDimen(context: Context?, @DimenRes res: Int): Int {
        return (context ?: BaseApp.instance()).resources.getDimensionPixelSize(res)
    }
}
