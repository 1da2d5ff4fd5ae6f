/*
 * Sets each item's horizontal offsets from its adapter position and the adapter's item count.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px

/**
 * 专栏横向列表的间距: 首项左侧 16dp, 各项之间 8dp, 末项右侧 16dp
 */
class ColumnItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val edge = context.dp2px(16)
    private val gap = context.dp2px(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        outRect.left = if (position == 0) edge else 0
        // A single item gets 16dp on both sides. An item with no adapter position (-1) gets no
        // left offset and an 8dp right one, unless the adapter is empty.
        outRect.right = if (position == count - 1) edge else gap
    }
}
