/*
 * Contract for building a menu group's views, with default refresh and getItemStyle.
 */
package cn.welverex.lzm.connector.menu

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

interface MenuItemViewFactory {

    fun refresh() {}

    /**
     * For an integer groupStyle the last two digits are dropped, so 203 gives 2.
     */
    fun getItemStyle(menuGroup: MenuGroup) = menuGroup.groupStyle / 100

    suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult?

}
