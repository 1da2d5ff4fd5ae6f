/*
 * Shows the menu as pages. One MenuItemViewPager is created and added to the non-wrapping
 * flContent per holder. bind, resume and pause are all forwarded to it, and bind also hands it
 * tvTitle.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View

import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.widget.MenuItemViewPager

import com.google.android.flexbox.FlexWrap

/**
 * Description : 默认-分页（水平）
 */
class DefaultMenuPageHorizontalViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {
    private val pageView by lazy { MenuItemViewPager(flContent.context) }

    init {
        // 不换行显示
        flContent.flexWrap = FlexWrap.NOWRAP
        // Added in init, so every later bind reuses this one pager.
        flContent.addView(pageView)
    }


    override fun bind(menu: MenuBean) {
        pageView.bind(menu, tvTitle)
    }

    override fun resume() {
        pageView.resume()
    }

    override fun pause() {
        pageView.pause()
    }
}
