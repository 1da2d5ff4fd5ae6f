/*
 * A full-width clickable card, inflated from the style 12 layout, that shows a menu item's title,
 * description, icon and a background image. The background is found by matching the item's icon
 * name against a fixed table. If no name matches, the row position picks an entry from the same
 * table.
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
 * 样式 12
 */
class MenuItemViewStyle12(context: Context) : ConstraintLayout(context) {

    private var menuItem: MenuItem? = null

    companion object {

        //风格 + icon -> 背景图
        private val bgImgList = listOf(
            Pair("lzm_icon_home_express", R.mipmap.bg_lzm_icon_home_express),
            Pair("lzm_icon_home_membership", R.mipmap.bg_lzm_icon_home_membership),
            Pair("lzm_icon_home_food", R.mipmap.bg_lzm_icon_home_food),
            Pair("lzm_icon_default_icon", R.mipmap.bg_lzm_icon_default_icon)
        )
    }

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        setBackgroundResource(R.drawable.bg_partition_item_view)
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(
            R.layout.connector_item_style_12_layout,
            this,
            true
        )
    }

    /**
     * position 获取背景图使用
     */
    fun initData(menuItem: MenuItem, position: Int) {
        this.menuItem = menuItem

        var bgImgId: Int? = null
        //查找icon　标志获取背景图
        val pair = bgImgList.find {
            it.first == menuItem.icon
        }

        bgImgId = pair?.second
        // With no match, position modulo 4 picks the entry, so position 5 selects index 1. A
        // negative position gives a negative index, which throws, is caught and leaves bgImgId
        // null.
        if (bgImgId == null) {
            try {
                //兜底，找不到匹配的
                bgImgId = bgImgList[position % bgImgList.size].second
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (bgImgId != null) {
            findViewById<ImageView>(R.id.bgImg).setImageResource(bgImgId)
        } else {
            // Clearing the drawable means that if this view is bound again, no background from an
            // earlier item remains.
            findViewById<ImageView>(R.id.bgImg).setImageDrawable(null)
        }

        //标题
        findViewById<TextView>(R.id.tv_title).text = menuItem.title
        //描述
        findViewById<TextView>(R.id.tv_des).text = menuItem.description
        //图标
        menuItem.loadIcon(findViewById<ImageView>(R.id.iv_img))

    }


}
