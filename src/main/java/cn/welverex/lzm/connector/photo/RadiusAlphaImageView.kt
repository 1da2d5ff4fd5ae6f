/*
 * A rounded image that drops to half opacity while pressed, but only when it is enabled, clickable
 * and focusable; otherwise its alpha is left unchanged.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

/**
 * 自带圆角的图片，并点击时设置透明度
 */
class RadiusAlphaImageView(context: Context, attr: AttributeSet? = null) :
    QMUIRadiusImageView2(context, attr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) 0.5f else 1f
        }
    }
}
