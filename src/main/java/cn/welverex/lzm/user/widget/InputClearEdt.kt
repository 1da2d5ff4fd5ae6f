/*
 * Edit text that shows a clear icon at its end while it holds text, and empties itself when that
 * icon is tapped. A text watcher keeps the icon in step with the content, and onTouchEvent treats
 * a release over the icon as a clear.
 */
package cn.welverex.lzm.user.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import cn.welverex.lzm.user.R

/**
 * 带清除按钮的输入框：有文字时右侧显示清除图标，点击清空
 */
class InputClearEdt @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Bounds are set once here because setCompoundDrawablesRelative draws each drawable at the
     * bounds it already has.
     */
    private val clearDrawable: Drawable? = ContextCompat.getDrawable(context, R.mipmap.user_input_clear)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        updateClearIcon()
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateClearIcon()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun updateClearIcon() {
        val drawables = compoundDrawablesRelative
        val icon = if (text.isNullOrEmpty()) null else clearDrawable
        // The start, top and bottom drawables from the layout are passed back unchanged; only the
        // end slot is replaced.
        setCompoundDrawablesRelative(drawables[0], drawables[1], icon, drawables[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawablesRelative[2]
        // A release counts as a tap on the icon when it lands within the icon's width inside the
        // end padding. For example, width 600, paddingEnd 20 and icon width 40 accept x from 540.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingEnd - icon.bounds.width()
        ) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
