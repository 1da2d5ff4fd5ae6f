/*
 * Extends the linear layout manager for a carousel. measureChildWithMargins turns itemSpace into
 * margins, and after each layout pass and each scroll step scaleChildren rescales every visible
 * child by its distance from the parent's center. Each scroll-state change goes to the listener
 * first. When scrolling settles to idle, centerPosition picks the child whose center is nearest
 * the parent's center, and onPageSelected receives its adapter position if it differs from the
 * last one reported.
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * 轮播式布局：条目间距 [setItemSpace]（可为负，条目相互压叠），居中条目放大到 [setCenterScale]，
 * 滑动停下时把居中条目的位置报给 [OnPageChangeListener]。
 */
class BannerLayoutManager(context: Context, orientation: Int) : LinearLayoutManager(context, orientation, false) {

    interface OnPageChangeListener {
        fun onPageSelected(position: Int)
        fun onPageScrollStateChanged(state: Int)
    }

    private var listener: OnPageChangeListener? = null
    private var itemSpace = 0
    private var centerScale = 1f
    private var infinite = false
    /**
     * Last position reported through onPageSelected; it starts at 0, so settling on position 0 at
     * first reports nothing.
     */
    private var currentPosition = 0

    fun setOnPageChangeListener(listener: OnPageChangeListener) {
        this.listener = listener
    }

    fun setItemSpace(itemSpace: Int) {
        this.itemSpace = itemSpace
        // requestLayout makes the new value reach margins and scales on the next pass instead of
        // only on children measured later.
        requestLayout()
    }

    fun setCenterScale(centerScale: Float) {
        this.centerScale = centerScale
        requestLayout()
    }

    fun setInfinite(infinite: Boolean) {
        this.infinite = infinite
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        val lp = child.layoutParams as RecyclerView.LayoutParams
        if (orientation == HORIZONTAL) {
            // Splits the space between both sides, with the odd remainder on the trailing side: 7
            // gives margins 3 and 4, and -7 gives -3 and -4, so neighbours overlap.
            lp.leftMargin = itemSpace / 2
            lp.rightMargin = itemSpace - itemSpace / 2
        } else {
            lp.topMargin = itemSpace / 2
            lp.bottomMargin = itemSpace - itemSpace / 2
        }
        // The margins are written into the child's layout params before the base class measures
        // it, so the measurement counts them.
        super.measureChildWithMargins(child, widthUsed, heightUsed)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        super.onLayoutChildren(recycler, state)
        // Scales are reapplied after the base class has placed or moved children, because each
        // child's distance to the center changes with every pass and scroll step.
        scaleChildren()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        scaleChildren()
        return scrolled
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        listener?.onPageScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val position = centerPosition()
            // NO_POSITION comes back when no child is attached; a repeat of the current position
            // is not reported again.
            if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                currentPosition = position
                listener?.onPageSelected(position)
            }
        }
    }

    /**
     * Midpoint of the area inside the padding, e.g. width 1080 with 40 padding on each side gives
     * 40 + 1000 / 2 = 540.
     */
    private fun parentCenter(): Float =
        if (orientation == HORIZONTAL) (paddingLeft + (width - paddingLeft - paddingRight) / 2f)
        else (paddingTop + (height - paddingTop - paddingBottom) / 2f)

    /**
     * Uses decorated layout bounds, which include item decorations but not the scale set on the
     * view, so the center stays where layout placed it.
     */
    private fun childCenter(child: View): Float =
        if (orientation == HORIZONTAL) (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
        else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f

    private fun centerPosition(): Int {
        var best: View? = null
        var bestDistance = Float.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val distance = abs(childCenter(child) - parentCenter())
            if (distance < bestDistance) {
                bestDistance = distance
                best = child
            }
        }
        return best?.let { getPosition(it) } ?: RecyclerView.NO_POSITION
    }

    private fun scaleChildren() {
        val center = parentCenter()
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val size = if (orientation == HORIZONTAL) child.width else child.height
            // A child that has not been measured yet would divide by zero below, so it keeps its
            // current scale.
            if (size == 0) continue
            // fraction is 1 at the exact center and falls linearly to 0 once the child is one full
            // own size away. With centerScale 1.2 and size 300, a child 150px off center gets
            // fraction 0.5 and scale 1.1.
            val fraction = 1f - min(1f, abs(childCenter(child) - center) / size)
            val scale = 1f + (centerScale - 1f) * fraction
            child.scaleX = scale
            child.scaleY = scale
            // 居中的条目压在两侧条目之上
            child.translationZ = fraction
        }
    }
}
