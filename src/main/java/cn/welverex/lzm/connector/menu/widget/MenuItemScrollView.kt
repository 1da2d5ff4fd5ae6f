/*
 * Holds a FlexboxLayout, inflated from a layout resource, inside a horizontal scroll view so menu
 * items can scroll sideways. The layout is inflated during init. Padding and item binding go to
 * the flex container, not to the scroll view itself.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView

import com.google.android.flexbox.FlexboxLayout

/**可横向滑动的菜单项布局*/
class MenuItemScrollView(context: Context) : HorizontalScrollView(context) {

    /**
     * Looked up lazily because this runs only on first use, after init has inflated the layout. An
     * eager findViewById would run before inflation and find nothing.
     */
    private val flexLayout by lazy {
        findViewById<FlexboxLayout>(R.id.flexLayout)
    }

    init {
        // Fills the parent's width and wraps its height.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        isHorizontalScrollBarEnabled = false
        LayoutInflater.from(context)
            .inflate(R.layout.connector_item_menu_page_scroll_view, this, true)
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        flexLayout.setPadding(left, top, right, bottom)
    }

    fun bind(menuBean: MenuBean) {
        // Each call hands the bean to addMenuItemView on the same container, and nothing is
        // cleared here first.
        flexLayout.addMenuItemView(menuBean)
    }
}
