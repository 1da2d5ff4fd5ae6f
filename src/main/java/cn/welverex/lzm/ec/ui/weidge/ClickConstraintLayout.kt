/*
 * ConstraintLayout that grows to 102% scale while pressed and returns to 100% on release; the
 * scaling is skipped unless the view is enabled, clickable and focusable.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

class ClickConstraintLayout(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) {
            val value = if (pressed) {
                1.02f
            } else {
                1f
            }
            scaleX = value
            scaleY = value
        }
    }

}
