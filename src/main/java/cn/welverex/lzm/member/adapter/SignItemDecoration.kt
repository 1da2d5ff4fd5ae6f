/*
 * Sets grid cell offsets so that each row shares the column gap evenly among its cells, with no
 * gap at the outer edges, and each row after the first gets a top gap.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 签到日历格子的间距：列间、行间各留一样的空隙，首行上方不留
 */
class SignItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = QMUIDisplayHelper.dp2px(context, 6)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A layout manager that is not a grid counts as one column, which gives zero side offsets.
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Example with space 18px and 3 columns: lefts are 0, 6 and 12, rights are 12, 6 and 0, so
        // each inner gap is 18 and both outer edges get 0.
        outRect.left = column * space / spanCount
        outRect.right = space - (column + 1) * space / spanCount
        if (position >= spanCount) outRect.top = space
    }
}
