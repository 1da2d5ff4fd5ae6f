/*
 * Screen helpers shared through one lazily created instance: they read and write the window's
 * brightness attribute, set status bar appearance flags on API 23 and later, read the status bar
 * height from the system dimension resource, and cache the display size. The cached size is filled
 * on the first getScreenSize call and kept for the life of the instance.
 */
package cn.welverex.lzm.parking.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

class ScreenUtil {

    companion object {
        val instance: ScreenUtil by lazy {
            ScreenUtil()
        }
    }

    /**
     * Set only when null, so later calls, even after rotation, return the size read the first
     * time.
     */
    private var screenSize: MyScreenSize? = null

    /**
     * 设置当前窗口亮度的值
     *
     * @param lightness
     */
    fun setScreenBrightness(activity: Activity?, lightness: Float) {
        if (activity == null) {
            return
        }
        val lakmp = activity.window.attributes
        // Window brightness runs from 0 to 1; a negative value leaves the system setting in
        // charge. Assigning the attributes back makes the window apply it.
        lakmp.screenBrightness = lightness
        activity.window.attributes = lakmp
    }

    /**
     * 获取当前屏幕的亮度
     *
     * @return
     */
    fun getScreenBrightness(activity: Activity?): Float {
        if (activity == null) {
            return 0f
        }
        val lakmp = activity.window.attributes
        return lakmp.screenBrightness
    }

    fun setStatusBar(activity: Activity, isBackgroundLight: Boolean) {
        // Below API 23 the flags are left unchanged; the light flag draws dark status bar icons
        // over a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isBackgroundLight) {
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        try {
            val resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                val sizeOne = context.resources.getDimensionPixelSize(resourceId)
                val sizeTwo = Resources.getSystem().getDimensionPixelSize(resourceId)
                // When the app's resources report a smaller size, it is rescaled by the ratio of
                // system to app density: 48 px at app density 2 and system density 3 gives 72.
                result = if (sizeTwo >= sizeOne) {
                    sizeTwo
                } else {
                    val densityOne = context.resources.displayMetrics.density
                    val densityTwo = Resources.getSystem().displayMetrics.density
                    Math.round(sizeOne * densityTwo / densityOne)
                }
                return result
            }
        } catch (ex: Resources.NotFoundException) {
            return 0
        }

        // Reached when the android package has no status_bar_height dimension.
        return 0
    }

    fun getStatusBarState(activity: Activity): Int {
        return activity.window.decorView.systemUiVisibility
    }

    fun getScreenSize(context: Context): MyScreenSize {
        if (screenSize == null) {
            screenSize = MyScreenSize()
            val displayMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay
                .getMetrics(displayMetrics)
            screenSize!!.setWidth(displayMetrics.widthPixels)
            screenSize!!.setHeight(displayMetrics.heightPixels)
        }
        return screenSize!!
    }
}
