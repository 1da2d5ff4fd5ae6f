/*
 * Folding style of the default menu. flContent is set to wrap onto new lines once at construction,
 * and each bind fills it with the menu's item views through addMenuItemView.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View

import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView

import com.google.android.flexbox.FlexWrap

/**
 * desc   : 默认菜单-折叠
 */
class DefaultMenuFoldingViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {
    init {
        // 折叠样式换行显示
        flContent.flexWrap = FlexWrap.WRAP
    }

    override fun bind(menu: MenuBean) {
        flContent.addMenuItemView(menu)
    }
}
