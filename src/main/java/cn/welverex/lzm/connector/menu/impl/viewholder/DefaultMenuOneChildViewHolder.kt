/*
 * Keeps all of the menu's item views on one line. flContent is set to no wrap once at
 * construction, and each bind adds the items through addMenuItemView.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View

import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView

import com.google.android.flexbox.FlexWrap

/**
 * desc   : 默认菜单-一定是下一级
 */
class DefaultMenuOneChildViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {
    init {
        // 不换行显示
        flContent.flexWrap = FlexWrap.NOWRAP
    }

    override fun bind(menu: MenuBean) {
        flContent.addMenuItemView(menu)
    }

}
