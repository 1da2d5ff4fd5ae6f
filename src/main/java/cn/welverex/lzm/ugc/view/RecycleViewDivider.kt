/*
 * Draws a solid divider after items in a RecyclerView. getItemOffsets reserves dividerSize pixels
 * below each accepted item (HORIZONTAL) or to its right (any other value), and onDraw fills
 * exactly that gap with the shared paint. Both methods must apply the same hasDivider test and
 * orientation choice, or the lines drift off their gaps. The last adapter item gets no gap and no
 * line unless drawLast is true.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表分割线: [orientation] 为 [LinearLayoutManager.HORIZONTAL](0) 时画在每项下方的横线,
 * 否则画在每项右侧的竖线; [drawLast] 为 false 时最后一项后不画
 */
class RecycleViewDivider @JvmOverloads constructor(
    context: Context?,
    private val orientation: Int,
    private val dividerSize: Int,
    dividerColor: Int,
    private val drawLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    /**
     * A view with no adapter position is skipped. With 5 items and drawLast false, positions 0 to
     * 3 qualify and 4 does not. With no adapter the count is 0, so only drawLast decides.
     */
    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        return position != RecyclerView.NO_POSITION && (drawLast || position < count - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (!hasDivider(parent, view)) {
            outRect.set(0, 0, 0, 0)
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerSize)
        } else {
            outRect.set(0, 0, dividerSize, 0)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only children currently attached to the parent are visited, so off-screen items cost
        // nothing.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The line starts just past the child's bottom margin, which is where the offset
                // from getItemOffsets begins. It spans the parent's width inside its left and
                // right padding.
                val top = child.bottom + params.bottomMargin
                c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(),
                    (parent.width - parent.paddingRight).toFloat(), (top + dividerSize).toFloat(), paint)
            } else {
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), parent.paddingTop.toFloat(),
                    (left + dividerSize).toFloat(), (parent.height - parent.paddingBottom).toFloat(), paint)
            }
        }
    }
}
