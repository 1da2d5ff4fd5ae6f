/*
 * Draws two equal-width text tabs in a row; select updates the single selected index, restyles
 * every tab through refresh and then notifies the listener.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.ugc.R

/**
 * 活动详情的页签: "详情" / "讨论", 选中项加粗并着主色, 切换时告诉 [OnSelectedItemChanged]
 */
class ListTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: OnSelectedItemChanged? = null
    private val tabs = listOf("详情", "讨论").mapIndexed { index, title ->
        TextView(context).apply {
            text = title
            textSize = 15f
            gravity = Gravity.CENTER
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            // Clicks go through select, so a tap on the current tab does nothing.
            setOnClickListener { select(index) }
        }
    }
    var selected = 0
        private set

    init {
        orientation = HORIZONTAL
        tabs.forEach { addView(it) }
        // The first tab is styled as selected at start, without notifying any listener.
        refresh()
    }

    fun setListener(listener: OnSelectedItemChanged) {
        this.listener = listener
    }

    fun select(index: Int) {
        // Reselecting the current index neither restyles nor calls the listener. An index outside
        // 0..1 is stored and leaves both tabs styled as unselected.
        if (index == selected) return
        selected = index
        refresh()
        listener?.selectedItem(index)
    }

    private fun refresh() {
        tabs.forEachIndexed { i, tv ->
            tv.setTextColor(ContextCompat.getColor(context, if (i == selected) R.color.c1 else R.color.c5))
            tv.typeface = Typeface.defaultFromStyle(if (i == selected) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
