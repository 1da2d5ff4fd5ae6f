/*
 * Adds a fixed gap below every RecyclerView item, converting the dp value to pixels once at
 * construction.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px

/**
 * 列表条目下方留出 [spaceDp] dp 的间距
 */
class BottomSpacesItemDecoration(context: Context, spaceDp: Int) : RecyclerView.ItemDecoration() {

    private val space = context.dp2px(spaceDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every item gets the gap, the last one included, so the list also ends with it.
        outRect.bottom = space
    }
}
