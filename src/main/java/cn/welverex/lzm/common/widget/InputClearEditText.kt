package cn.welverex.lzm.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 * 带清除按钮的输入框：有内容且获得焦点时在右侧显示清除图标，点击图标清空内容。
 */
class InputClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)?.apply {
        setBounds(0, 0, intrinsicWidth / 2, intrinsicHeight / 2)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                showClear(hasFocus())
            }
        })
        setOnFocusChangeListener { _, hasFocus -> showClear(hasFocus) }
    }

    private fun showClear(hasFocus: Boolean) {
        val show = hasFocus && !text.isNullOrEmpty()
        val d = compoundDrawables
        setCompoundDrawables(d[0], d[1], if (show) clearDrawable else null, d[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val clear = compoundDrawables[2]
        if (clear != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - clear.bounds.width()) {
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
