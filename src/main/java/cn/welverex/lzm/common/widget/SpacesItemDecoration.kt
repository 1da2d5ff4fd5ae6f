/*
 * Reserves space pixels under every item of a recycler view and fills that strip with one solid
 * colour. getItemOffsets makes the gap and onDraw paints it, and both use the same space value, so
 * the painted strip matches the gap.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项之间的间隔：每项下方留出 space 像素，并用 colorRes 的颜色填充。
 */
class SpacesItemDecoration(context: Context, private val space: Int, @ColorRes colorRes: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, colorRes)
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The strip spans the child's width, from its bottom edge down by space px. For
            // example, a child with bottom 200 and space 10 gets a strip from y 200 to 210.
            c.drawRect(
                child.left.toFloat(), child.bottom.toFloat(),
                child.right.toFloat(), (child.bottom + space).toFloat(), paint
            )
        }
    }
}
