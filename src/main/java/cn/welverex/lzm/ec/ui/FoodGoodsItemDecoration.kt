/*
 * Computes each item's offsets on every layout pass. The column comes from the staggered grid's
 * span index, or from position % 2 under other layout managers, and the bottom gap from the item
 * count.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.util.dp2px

/**
 * 店铺商品两列瀑布流的间距；最后一行底部再留出 [bottomSpace]，不被底部购物车栏挡住
 */
class FoodGoodsItemDecoration(context: Context, private val bottomSpace: Int) : RecyclerView.ItemDecoration() {

    private val space = context.dp2px(5)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val params = view.layoutParams
        val spanIndex = if (params is StaggeredGridLayoutManager.LayoutParams) params.spanIndex else position % 2
        // Outer edges get 10dp and inner edges 5dp, so the gap between the two columns (5 + 5)
        // matches the outer margins.
        outRect.left = if (spanIndex == 0) space * 2 else space
        outRect.right = if (spanIndex == 0) space else space * 2
        outRect.top = space * 2
        // With 7 items, positions 5 and 6 get bottomSpace. A view with no adapter position (-1)
        // gets 0.
        val count = state.itemCount
        // the last two items are in the last row
        outRect.bottom = if (position >= 0 && position >= count - 2) bottomSpace else 0
    }
}
