/*
 * Supplies the default view holders and item data for index menu groups. createViewHolder picks
 * one of four holder types by view type, and all four use the same inflated card layout. Any other
 * view type goes to the base class. initMenuBean is a suspend function that builds a group's items
 * on a background dispatcher through a per-group factory and turns the result into a MenuBean.
 */
package cn.welverex.lzm.connector.menu.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.createMenuItem
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuFoldingViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuOneChildViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuPageHorizontalViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuPageScrollViewHolder
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.menu.widget.MenuAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class DefaultIndexMenuViewHelper : IndexMenuBaseViewHelper() {


    override fun init(context: Context) {
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder {
        // The view is lazy, so the card is inflated only when a known view type uses it. Types
        // passed to super never inflate it here.
        val itemView = lazy { createHolderView(parent) }
        return when (viewType) {
            MenuAdapter.ONE_VIEW_TYPE -> DefaultMenuOneChildViewHolder(itemView.value)
            MenuAdapter.FOLDING_TYPE -> DefaultMenuFoldingViewHolder(itemView.value)
            MenuAdapter.PAGE_HORIZONTAL -> DefaultMenuPageHorizontalViewHolder(itemView.value)
            MenuAdapter.SCROLL_HORIZONTAL -> DefaultMenuPageScrollViewHolder(itemView.value)
            else -> return super.createViewHolder(parent, viewType)
        }
    }

    override suspend fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        group: MenuGroup,
        position: Int
    ): MenuBean = withContext(Dispatchers.Default) {
        val result = try {
            // Factories are cached by groupId, so later calls for the same group reuse the
            // instance created first.
            var factory = this@DefaultIndexMenuViewHelper.map[group.groupId]
            if (factory == null) {
                factory = DefaultMenuItemViewFactoryImpl()
                this@DefaultIndexMenuViewHelper.map[group.groupId] = factory
            }

            // A null result from the factory also falls back to an empty list.
            factory.createItemViews(context, indexVm, owner, group) ?: MenuItemCreateResult(emptyList())
        } catch (e: Throwable) {
            // Any Throwable from the factory lookup or item creation is printed and replaced by an
            // empty result. createMenuItem below therefore still runs, and the group gets a bean
            // with no items.
            e.printStackTrace()
            MenuItemCreateResult(emptyList())
        }

        group.createMenuItem(context, position, result)
    }

    /**
     * 菜单分组的卡片：标题栏、内容区（FlexboxLayout）和底部分割线
     */
    private fun createHolderView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.connector_item_index_menu_layout, parent, false)
    }
}
