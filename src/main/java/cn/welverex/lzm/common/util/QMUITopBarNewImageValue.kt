package cn.welverex.lzm.common.util

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * 标题栏中的一个图片按钮，由 [QMUITopBarWrapper] 创建。Sizes are in dp.
 *
 * @param viewId 按钮的 view id
 * @param imageRes 图片资源，[drawable] 不为空时使用 drawable
 * @param visibility 初始可见性，null 为 View.VISIBLE
 * @param listener 点击事件
 */
class QMUITopBarNewImageValue(
    val viewId: Int,
    val imageRes: Int? = null,
    val visibility: Int? = View.VISIBLE,
    val width: Int = 40,
    val height: Int = 40,
    val padding: Int = 10,
    val marginStart: Int = 0,
    val marginEnd: Int = 0,
    val marginTop: Int = 0,
    val marginBottom: Int = 0,
    val scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_XY,
    val listener: View.OnClickListener? = null,
    val drawable: Drawable? = null
)
