/*
 * Gives each card 10 dp on the left, right and top, and 10 dp below the last card only, so
 * neighbouring cards are 10 dp apart rather than 20.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px

/**
 * 购物车中店铺卡片之间的间距
 */
class GoodsShoppingCartItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.dp2px(10)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
        outRect.top = space
        outRect.bottom = if (parent.getChildAdapterPosition(view) == state.itemCount - 1) space else 0
    }
}
