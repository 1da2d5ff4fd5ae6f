/*
 * Base holder for the default menu styles. It looks up the title row, the FlexboxLayout content
 * area and the bottom line from itemView. Its showTitle styles these from a MenuBean and then
 * passes tvTitle and tvMore to the inherited three-argument showTitle. The shown subclasses choose
 * flContent's wrap mode in their init and fill it in bind.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.showTitle
import cn.welverex.lzm.connector.menu.widget.MenuTitleGradientView

import com.google.android.flexbox.FlexboxLayout

/**
 * desc   : 默认菜单-通用
 */
abstract class DefaultMenuCommonViewHolder(itemView: View) : MenuBaseViewHolder(itemView) {

    /**
     * Each view is looked up on first access. A subclass init that touches flContent therefore
     * runs the lookup during construction.
     */
    val bottomLineView by lazy { itemView.findViewById<View>(R.id.bottomLineView) }
    val flContent by lazy { itemView.findViewById<FlexboxLayout>(R.id.flContent) }
    //标题
    val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
    val tvMore by lazy { itemView.findViewById<TextView>(R.id.tvMore) }
    val clTitle by lazy { itemView.findViewById<MenuTitleGradientView>(R.id.clTitle) }

    override fun showTitle(menu: MenuBean) {
        // 底部分割线
        bottomLineView.visibility = if (menu.showBottomLine) View.VISIBLE else View.GONE

        // ContextCompat.getColor throws for an unknown resource id, so the error is only printed.
        // The gradient and title below are still applied. A null contentBgRes falls back to
        // R.color.translucent.
        try {
            if (menu.contentBgRes != null) {
                //菜单内容样式（背景色）
                flContent.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        menu.contentBgRes!!
                    )
                )
            } else {
                //透明色
                flContent.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.translucent
                    )
                )
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        //标题渐变色
        clTitle.setColor(menu.titleGradientBgColorResList)
        //显示标题
        showTitle(menu, tvTitle, tvMore)
    }

}
