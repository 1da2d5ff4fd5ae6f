/*
 * Gives menu card helpers that ARouter can provide a set of default hooks: a vertical linear list,
 * a MenuBean with no data, and a zero-height empty view holder. Subclasses override these hooks.
 * getFactory keeps one MenuItemViewFactory per group id so that later calls reuse it.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Base helper for menu cards; caches one item view factory per group id.
 */
abstract class IndexMenuBaseViewHelper : IProvider {

    /**
     * Keyed by MenuGroup.groupId. The map is created the first time it is accessed.
     */
    val map: MutableMap<Int, MenuItemViewFactory> by lazy { hashMapOf<Int, MenuItemViewFactory>() }

    fun getFactory(
        group: MenuGroup,
        initFactory: () -> MenuItemViewFactory
    ): MenuItemViewFactory {
        // On a miss, initFactory runs and its result is stored before it is returned. A second
        // call with the same groupId gets that same instance and does not call initFactory again.
        return map[group.groupId] ?: initFactory().apply {
            map[group.groupId] = this
        }
    }

    open fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    open suspend fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        group: MenuGroup,
        position: Int
    ): MenuBean {
        // The default bean is fully opaque and carries no data at the given position.
        return MenuBean(position = position, dataList = emptyList(), alpha = 1f)
    }

    open fun createViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder {
        return EmptyMenuViewHolder(
            View(parent.context).apply {
                id = R.id.recycler_empty_item
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
                )
            }
        )
    }
}
