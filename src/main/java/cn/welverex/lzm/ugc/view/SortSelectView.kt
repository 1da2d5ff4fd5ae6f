/*
 * A horizontal pair of text options that selects one sort type, SORT_TIME or SORT_LIKE. Each
 * option's click handler updates sortType, recolors both options through refresh and then notifies
 * the listener. A tap on the option that is already selected does nothing. The view starts on
 * SORT_TIME, and the listener is not called for that initial state.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.ugc.R

/**
 * 排序切换: "最新"(按时间倒序, 1) / "最热"(按点赞倒序, 3), 与 FlowDetailActivity 的 ORDER_BY_* 取值相同
 */
interface SortChangedListener {
    fun onChange(sortType: Int)
}

class SortSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var listener: SortChangedListener? = null
    var sortType = SORT_TIME
        private set

    /**
     * Property initializers run before the init block, so both options exist when init adds them,
     * time first.
     */
    private val tvTime = option("最新", SORT_TIME)
    private val tvLike = option("最热", SORT_LIKE)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(tvTime)
        addView(tvLike)
        refresh()
    }

    private fun option(text: String, type: Int) = TextView(context).apply {
        this.text = text
        textSize = 13f
        // The padding is 8dp at the sides and 4dp at top and bottom, in pixels. At density 3 that
        // is 24px and 12px.
        val p = (resources.displayMetrics.density * 8).toInt()
        setPadding(p, p / 2, p, p / 2)
        setOnClickListener {
            if (sortType != type) {
                sortType = type
                refresh()
                listener?.onChange(type)
            }
        }
    }

    /**
     * Exactly one option gets c1 and the other gets c5, based on sortType. It is called once from
     * init so that the default selection is highlighted from the start.
     */
    private fun refresh() {
        tvTime.setTextColor(ContextCompat.getColor(context, if (sortType == SORT_TIME) R.color.c1 else R.color.c5))
        tvLike.setTextColor(ContextCompat.getColor(context, if (sortType == SORT_LIKE) R.color.c1 else R.color.c5))
    }

    fun setSortChangedListener(listener: SortChangedListener) {
        this.listener = listener
    }

    companion object {
        const val SORT_TIME = 1
        const val SORT_LIKE = 3
    }
}
