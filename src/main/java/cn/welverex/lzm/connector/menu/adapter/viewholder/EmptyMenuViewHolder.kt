/*
 * Binds a placeholder row that shows no title and takes full width with no margins.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.view.View
import android.view.ViewGroup

import cn.welverex.lzm.connector.menu.bean.MenuBean

class EmptyMenuViewHolder(itemView: View) : MenuBaseViewHolder(itemView) {

    override fun showTitle(menu: MenuBean) {
    }

    override fun bind(menu: MenuBean) {
        // The first position keeps a one-pixel height, and every later position collapses to zero
        // height.
        val params = if (menu.position == 0) {
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        } else {
            ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        }
        params.setMargins(0, 0, 0, 0)
        itemView.layoutParams = params
    }
}
