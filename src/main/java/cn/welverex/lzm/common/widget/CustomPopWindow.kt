package cn.welverex.lzm.common.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 弹出窗口：用 PopupWindowBuilder 设置内容、大小和背景变暗，再 showAtLocation 显示。
 * 开启背景变暗时，显示期间宿主 Activity 窗口的透明度降为 bgDarkAlpha，关闭后恢复。
 */
class CustomPopWindow private constructor(private val context: Context?) {

    private var contentView: View? = null
    private var width = ViewGroup.LayoutParams.WRAP_CONTENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var enableBackgroundDark = false
    private var bgDarkAlpha = 0.7f

    var popupWindow: PopupWindow? = null
        private set

    private val activity: Activity?
        get() {
            var ctx = context
            while (ctx is ContextWrapper) {
                if (ctx is Activity) return ctx
                ctx = ctx.baseContext
            }
            return null
        }

    private fun build(): CustomPopWindow {
        val window = PopupWindow(contentView, width, height, true)
        window.setBackgroundDrawable(ColorDrawable(0x00000000))
        window.isOutsideTouchable = true
        window.setOnDismissListener { setWindowAlpha(1f) }
        popupWindow = window
        return this
    }

    private fun setWindowAlpha(alpha: Float) {
        if (!enableBackgroundDark) return
        val window = activity?.window ?: return
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        setWindowAlpha(bgDarkAlpha)
        popupWindow?.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun dissmiss() {
        popupWindow?.dismiss()
    }

    class PopupWindowBuilder(context: Context?) {
        private val window = CustomPopWindow(context)

        fun setView(view: View): PopupWindowBuilder {
            window.contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            window.width = width
            window.height = height
            return this
        }

        fun enableBackgroundDark(enable: Boolean): PopupWindowBuilder {
            window.enableBackgroundDark = enable
            return this
        }

        fun setBgDarkAlpha(alpha: Float): PopupWindowBuilder {
            window.bgDarkAlpha = alpha
            return this
        }

        fun create(): CustomPopWindow = window.build()
    }
}
