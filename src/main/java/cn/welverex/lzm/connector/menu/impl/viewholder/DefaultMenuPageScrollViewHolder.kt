/*
 * Shows the menu as a horizontal scroll row. A single MenuItemScrollView is added to the
 * non-wrapping flContent at construction, and each bind passes the MenuBean to it. The class is
 * open for subclassing.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View

import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.widget.MenuItemScrollView

import com.google.android.flexbox.FlexWrap

/**
 * desc   : 默认-分页（横向滚动）
 */
open class DefaultMenuPageScrollViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {
    private val scrollView by lazy { MenuItemScrollView(flContent.context) }

    init {
        // 不换行显示
        flContent.flexWrap = FlexWrap.NOWRAP
        // Reading the lazy scrollView here creates it during construction, and bind then reuses
        // it.
        flContent.addView(scrollView)
    }

    override fun bind(menu: MenuBean) {
        scrollView.bind(menu)
    }

}
