/*
 * A title bar built on a frame layout, with a close icon at the start edge that finishes the host
 * activity and a title centred in the bar. Heights, icon size and padding are given in dp and
 * converted with dp2px. The icon shows nothing until setClose supplies a drawable.
 */
package cn.welverex.lzm.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.util.dp2px

/**
 * 简单标题栏：左侧关闭（返回）按钮关闭所在页面，中间可显示标题
 */
class SimpleTitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val closeView = ImageView(context)
    private val titleView = TextView(context)

    init {
        val height = context.dp2px(48)
        minimumHeight = height
        val size = context.dp2px(40)
        closeView.setPadding(context.dp2px(8), context.dp2px(8), context.dp2px(8), context.dp2px(8))
        // If the context is not an Activity, the safe cast yields null and the click does nothing.
        closeView.setOnClickListener { (getContext() as? Activity)?.finish() }
        addView(closeView, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        titleView.textSize = 17f
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setClose(drawable: Drawable) {
        closeView.setImageDrawable(drawable)
    }

    fun setShowTitle(show: Boolean) {
        titleView.visibility = if (show) VISIBLE else GONE
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
