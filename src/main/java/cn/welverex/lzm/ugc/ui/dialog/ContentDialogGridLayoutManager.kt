/*
 * Grid layout manager that refuses scrolling on both axes, so drags never scroll the grid and any
 * scrolling is left to the enclosing layout.
 */
package cn.welverex.lzm.ugc.ui.dialog

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ContentDialogGridLayoutManager(
        private val recyclerView: RecyclerView,
        context: Context,
        spanCount: Int
) : GridLayoutManager(
        context,
        spanCount
) {
    override fun canScrollVertically(): Boolean {
        return false
    }

    override fun canScrollHorizontally(): Boolean {
        return false
    }

}
