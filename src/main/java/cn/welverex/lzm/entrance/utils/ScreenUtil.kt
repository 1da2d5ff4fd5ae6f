/*
 * Reads and sets the brightness of one activity's window only; a null activity is ignored on set
 * and reads as 0 on get.
 */
package cn.welverex.lzm.entrance.utils

import android.app.Activity

/**
 * 当前窗口的亮度（0..1；负值表示跟随系统）
 */
object ScreenUtil {

    @JvmStatic
    fun setScreenBrightness(activity: Activity?, lightness: Float) {
        activity ?: return
        val params = activity.window.attributes
        params.screenBrightness = lightness
        // The changed attributes take effect only once they are assigned back to the window.
        activity.window.attributes = params
    }

    @JvmStatic
    fun getScreenBrightness(activity: Activity?): Float {
        activity ?: return 0f
        return activity.window.attributes.screenBrightness
    }
}
