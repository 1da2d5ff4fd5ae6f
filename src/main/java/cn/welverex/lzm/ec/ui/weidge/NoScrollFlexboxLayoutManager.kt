/*
 * A FlexboxLayoutManager that reports vertical scrolling as unavailable, so its RecyclerView never
 * scrolls vertically.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context

import com.google.android.flexbox.FlexboxLayoutManager

/** 禁止纵向滚动的布局管理器 */
class NoScrollFlexboxLayoutManager(context: Context) : FlexboxLayoutManager(context) {
    override fun canScrollVertically() = false
}
