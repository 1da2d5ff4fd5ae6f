/*
 * Extends LinearLayoutManager into a picker wheel on the RecyclerView it is given. onMeasure sizes
 * the list to itemCount rows of the first item and pads that RecyclerView so the first and last
 * items can reach the centre. Every layout pass and scroll then rescales the children by their
 * distance from the centre. A LinearSnapHelper, attached only while the list is in a window, snaps
 * to the nearest item. When scrolling goes idle, that item is reported to the listener. The
 * RecyclerView passed in is expected to be the one this manager is set on, since its padding and
 * clipping are changed here.
 */
package cn.welverex.lzm.connector.common.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * 滚轮式选择列表：显示 [itemCount] 行（取奇数），中间一行为选中项，其余行按到中间的距离缩小（[scale]）、
 * 变淡（[isAlpha]）。滚动停止时吸附到最近的一行，并把该行回调给 [setOnSelectedViewListener]。
 * [scrollToPosition] 把该位置滚到中间。
 */
class PickerLayoutManager(
    context: Context,
    private val recyclerView: RecyclerView,
    orientation: Int,
    reverseLayout: Boolean,
    private val itemCount: Int,
    private val scale: Float,
    private val isAlpha: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    fun interface OnSelectedViewListener {
        fun onSelectedView(view: View?, position: Int)
    }

    private val snapHelper = LinearSnapHelper()
    private var listener: OnSelectedViewListener? = null
    private var itemViewWidth = 0
    private var itemViewHeight = 0

    fun setOnSelectedViewListener(listener: OnSelectedViewListener) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // The snap helper is attached here and detached below with null, so snapping runs only
        // while the list is in a window.
        snapHelper.attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        snapHelper.attachToRecyclerView(null)
    }

    /** The size is itemCount rows of the first item, so the measure is done here. */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        // An empty adapter or a non-positive row count falls back to the default measure and
        // leaves the padding unchanged.
        if (getItemCount() == 0 || itemCount <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        // Only the first item is measured, so every row is taken to share its size. The measured
        // view is recycled straight away.
        val view = recycler.getViewForPosition(0)
        measureChildWithMargins(view, 0, 0)
        itemViewWidth = view.measuredWidth
        itemViewHeight = view.measuredHeight
        recycler.recycleView(view)
        // Half the rows of padding on each side let the first and last items reach the middle.
        recyclerView.clipToPadding = false
        if (orientation == HORIZONTAL) {
            val padding = (itemCount - 1) / 2 * itemViewWidth
            recyclerView.setPadding(padding, 0, padding, 0)
            setMeasuredDimension(itemViewWidth * itemCount, itemViewHeight)
        } else {
            // For example, itemCount 5 with rows 40 px tall gives padding (5-1)/2*40 = 80 at each
            // end and a height of 200. Item 0 then sits in the third of five rows, the middle.
            val padding = (itemCount - 1) / 2 * itemViewHeight
            recyclerView.setPadding(0, padding, 0, padding)
            // Width takes the full size of an EXACTLY or AT_MOST spec. Only an UNSPECIFIED spec
            // falls back to the item's width.
            val width = View.MeasureSpec.getSize(widthSpec).takeIf {
                View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.UNSPECIFIED
            } ?: itemViewWidth
            setMeasuredDimension(width, itemViewHeight * itemCount)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        if (getItemCount() <= 0 || state.isPreLayout) return
        scaleChildren()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        scaleChildren()
        return scrolled
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    /** Puts [position] in the middle row. */
    override fun scrollToPosition(position: Int) {
        // Offset 0 from the padded start puts the item at the top of the content area, which the
        // padding makes the middle row.
        scrollToPositionWithOffset(position, 0)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // The snap view is the child nearest the centre. If there is none, no callback is
            // made.
            val view = snapHelper.findSnapView(this) ?: return
            listener?.onSelectedView(view, getPosition(view))
        }
    }

    private fun scaleChildren() {
        val vertical = orientation == VERTICAL
        // For example, height 200 gives mid 100. A child centred at 140 has fraction 0.4, so with
        // scale 0.4 its size becomes 0.84, and its alpha too when isAlpha is set. The fraction is
        // capped at 1, so nothing goes below 1 - scale.
        val mid = if (vertical) height / 2f else width / 2f
        if (mid <= 0f) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMid = if (vertical) (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            else (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            val fraction = min(1f, abs(mid - childMid) / mid)
            val s = 1f - scale * fraction
            child.scaleX = s
            child.scaleY = s
            if (isAlpha) child.alpha = s
        }
    }
}
