/*
 * A rounded QMUI image view that gives press feedback by halving its alpha.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class B2bImageView(
    context: Context, attr: AttributeSet? = null,
) : QMUIRadiusImageView2(context, attr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Only views that are enabled, clickable and focusable change alpha. Other views keep
        // whatever alpha they already had.
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) {
                0.5f
            } else {
                1f
            }
        }
    }
}
