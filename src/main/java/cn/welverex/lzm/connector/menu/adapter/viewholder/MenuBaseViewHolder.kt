/*
 * Menu row holders must implement showTitle and bind for a MenuBean. pause and resume are optional
 * hooks that do nothing by default.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.menu.bean.MenuBean

abstract class MenuBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun showTitle(menu: MenuBean)

    abstract fun bind(menu: MenuBean)

    open fun pause() {
        //do nothing
    }

    open fun resume() {
        //do nothing
    }
}
