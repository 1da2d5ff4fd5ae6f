/*
 * A full-width clickable row, inflated from the style 10 layout, that shows a menu item's title
 * and icon once initData is called and shrinks slightly while pressed.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon

/**
 * 样式 10
 */
class MenuItemViewStyle10(context: Context) : ConstraintLayout(context) {

    /**
     * Both views are resolved lazily on first use in initData, after init has inflated the layout
     * into this view.
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_title) }
    private val iv by lazy { findViewById<ImageView>(R.id.iv_img) }
    private var menuItem: MenuItem? = null

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        )
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.connector_item_style_10_layout, this, true)
    }

    fun initData(
        menuItem: MenuItem
    ) {
        this.menuItem = menuItem
        tvTitle.text = menuItem.title
        menuItem.loadIcon(iv)
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Scaling applies only while the view is enabled, clickable and focusable: pressed gives
        // 0.87 of full size and release restores 1.
        if (isEnabled && isClickable && isFocusable) {
            val sc = if (pressed) 0.87f else 1f
            scaleX = sc
            scaleY = sc
        }

    }


}
