/*
 * Draws a full-width divider under each form row and reserves matching space beneath it. It skips
 * the emptyContent row, the row just above it and the last adapter item. getItemOffsets and onDraw
 * must agree: the offsets add mDivider's intrinsic height below a row, and onDraw paints inside
 * exactly that strip.
 */
package cn.welverex.lzm.ts.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.ts.R
import kotlin.math.roundToInt

/**
 * <pre>
 *   des  :  复杂分割线 FormDividerItemDecoration
 * </pre>
 */
class FormDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable = ContextCompat.getDrawable(context, R.drawable.ts_form_item_divider)!!
    private val mBounds: Rect = Rect()
    /**
     * Used only with zero-size bounds, so drawing it paints nothing.
     */
    private val translucentDivider: Drawable = ContextCompat.getDrawable(context, R.color.translucent)!!

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        canvas.save()
        val left = 0
        val right: Int = parent.width
        //循环遍历末尾的view不进行处理
        val childCount = parent.childCount - 1
        // childCount is one less than the attached count, so the last attached child is never
        // drawn; with 5 children only indices 0 to 3 are visited.
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val bottom: Int

            if (child.id == R.id.emptyContent) {//最底部的emptyView直接不画分割线
                //画一个空的透明drawable
                translucentDivider.setBounds(0, 0, 0, 0)
                translucentDivider.draw(canvas)
            } else {
                // A row directly above emptyContent gets no divider drawn.
                if (i + 1 < parent.childCount && parent.getChildAt(i + 1).id == R.id.emptyContent) {
                    //下一项是emptyView时不画分割线
                    translucentDivider.setBounds(0, 0, 0, 0)
                    translucentDivider.draw(canvas)
                    continue
                }
                // These bounds include decorations and margins, so their bottom is the lower edge
                // of the reserved strip.
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding translationY keeps the divider following the row while it animates.
                bottom = mBounds.bottom + child.translationY.roundToInt()
                // For example, a bottom of 300 with a 2px divider gives a strip from 298 to 300.
                val top = bottom - mDivider.intrinsicHeight

                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(canvas)
            }

        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.id == R.id.emptyContent) {//最底部的emptyView直接不画分割线
            outRect.set(0, 0, 0, 0)
        } else {
            val position = parent.getChildAdapterPosition(view)
            //get the view for last item,just return
            val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
            // lastPosition is -1 when there is no adapter, and a view without an adapter position
            // also reports -1, so such a view gets no offset either.
            if (position == lastPosition) {
                outRect.set(0, 0, 0, 0)
            } else {
                outRect.set(0, 0, 0, mDivider.intrinsicHeight)
            }
        }
    }
}
