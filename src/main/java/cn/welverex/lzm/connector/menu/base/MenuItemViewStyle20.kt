/*
 * Shows a menu item's icon as a full-width, center-cropped image and hands taps to the router with
 * whatever item initData last stored. Before initData runs, a tap routes a null item.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.connector.route.RouterJumpUtil

/**
 * 全屏图片View
 *
 */
class MenuItemViewStyle20(context: Context) : AppCompatImageView(context) {

    /**
     * Read by the click listener at tap time, not when the listener is created, so it always
     * reflects the latest initData call.
     */
    private var menuItem: MenuItem? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
        setOnClickListener { RouterJumpUtil.onMenuItemJump(context, menuItem) }
    }

    fun initData(menuItem: MenuItem, height: Int = -1) {
        this.menuItem = menuItem
        menuItem.loadIcon(this, height = height)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Dims to half opacity while pressed, but only when enabled, clickable and focusable;
        // otherwise alpha is left unchanged.
        if (isEnabled() && isClickable() && isFocusable()) {
            alpha = if (pressed) 0.5f else 1f
        }
    }

}
