/*
 * Places every item in rows from the left edge and starts a new row when the next item would pass
 * the right padding. It keeps the height of all rows for callers through getTotalHeight.
 */
package cn.welverex.lzm.ec.ui.weidge

import androidx.recyclerview.widget.RecyclerView

/**
 * 流式布局：子项从左到右排列，一行放不下时换行；[getTotalHeight] 是全部行的高度
 */
class FlowLayoutManager : RecyclerView.LayoutManager() {

    private var totalHeight = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val maxWidth = width - paddingLeft - paddingRight
        var left = paddingLeft
        var top = paddingTop
        var lineHeight = 0
        for (i in 0 until itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val w = getDecoratedMeasuredWidth(child)
            val h = getDecoratedMeasuredHeight(child)
            // Wraps only when the row already holds something, so an item wider than the row sits
            // alone on it. With 300 px usable and items 120 px wide, the third item starts a
            // second row.
            if (left + w > paddingLeft + maxWidth && left > paddingLeft) {
                left = paddingLeft
                top += lineHeight
                lineHeight = 0
            }
            layoutDecorated(child, left, top, left + w, top + h)
            left += w
            lineHeight = maxOf(lineHeight, h)
        }
        // Height of the rows only, without top or bottom padding; it is 0 when there are no items.
        totalHeight = top + lineHeight - paddingTop
    }

    fun getTotalHeight(): Int = totalHeight
}
