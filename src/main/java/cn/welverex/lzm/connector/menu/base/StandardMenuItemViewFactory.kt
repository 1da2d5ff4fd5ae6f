/*
 * Builds and binds the item views for one menu group, keeping a cache of views per groupModule so
 * later calls reuse them. createItemViews grows the cached list to the number of menus, then on
 * the main thread hides surplus views, binds each menu to the view at its index and returns those
 * views. createItemView picks a custom view class or an inflated layout by item style, falling
 * back on groupModule when the style is unknown, and setData fills the view by the same choice.
 * setData also stores the MenuItem in the view's tag, which the click listener added by
 * createItemView reads to route.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * 默认的素材渲染器
 */
class StandardMenuItemViewFactory : MenuItemViewFactory {
    /**
     * Cached views per groupModule; entries are never removed, and surplus views are hidden rather
     * than dropped.
     */
    private val map = mutableMapOf<String, MutableList<View>>()
    /**
     * Set at the start of each createItemViews call; createItemView and the click listener depend
     * on it, so neither works before the first call.
     */
    private lateinit var inflater: LayoutInflater

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {
        return withContext(Dispatchers.Default) {
            inflater = LayoutInflater.from(context)
            val itemStyle = getItemStyle(menuGroup)
            // Reuses the views left by an earlier call for the same groupModule, or starts an
            // empty list.
            val viewList: MutableList<View> = map[menuGroup.groupModule] ?: mutableListOf()
            val menus = menuGroup.menus
            // With no menus the result is empty, and cached views are left with whatever
            // visibility they had.
            val items = if (menus.isNullOrEmpty()) {
                mutableListOf<View>()
            } else {
                // create

                val diffCount = menus.size - viewList.size
                // Creates only the missing views; for example, 3 cached views and 5 menus give
                // diffCount 2, so two new views are appended.
                if (diffCount > 0) {
                    for (index in 0 until diffCount) {
                        val view = createItemView(context, itemStyle, menuGroup)
                        viewList.add(view)
                    }
                }

                // withContext waits for the launched child to finish, so visibleViewList is
                // complete before it is returned.
                withContext(Dispatchers.Default) {
                    val visibleViewList = mutableListOf<View>()
                    // Visibility changes and binding run on the main thread.
                    launch(Dispatchers.Main.immediate) {
                        // Hides views from the end of the list; for example, 5 cached views and 3
                        // menus give diffCount -2, hiding indices 4 and 3.
                        if (diffCount < 0) {
                            // diff remove
                            for (index in 0 until abs(diffCount)) {
                                val cleanView = viewList.getOrNull(viewList.size - 1 - index)
                                cleanView?.visibility = View.GONE
                            }
                        }

                        // set data
                        for (index in menus.indices) {
                            // menus.size never exceeds viewList.size here, because missing views
                            // were added above.
                            val itemView = viewList[index]
                            val menu = menus[index]
                            setData(itemView, itemStyle, menu, menuGroup, index)
                            itemView.visibility = View.VISIBLE
                            visibleViewList.add(itemView)
                        }
                    }

                    visibleViewList
                }
            }
            // Stores the list, which may have grown, so the next call for this groupModule reuses
            // it.
            map[menuGroup.groupModule] = viewList
            MenuItemCreateResult(items)
        }
    }

    /**
     * Delegates to the default getItemStyle of MenuItemViewFactory.
     */
    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    private fun createItemView(context: Context, itemStyle: Int, menuGroup: MenuGroup): View {
        // Styles 10, 12 and 20 use custom view classes; 11, 13, 21 and 22 inflate layouts without
        // a parent.
        val aView = when (itemStyle) {
            MenuGroup.ITEM_STYLE_10 -> {
                MenuItemViewStyle10(context)
            }
            MenuGroup.ITEM_STYLE_11 -> {
                inflater.inflate(R.layout.connector_item_style_11_layout, null)
            }
            MenuGroup.ITEM_STYLE_12 -> {
                MenuItemViewStyle12(context)
            }
            MenuGroup.ITEM_STYLE_13 -> {
                inflater.inflate(R.layout.connector_item_style_13_layout, null)
            }
            MenuGroup.ITEM_STYLE_20 -> {
                MenuItemViewStyle20(context)
            }
            MenuGroup.ITEM_STYLE_21 -> {
                inflater.inflate(R.layout.connector_item_style_21_layout, null)
            }
            MenuGroup.ITEM_STYLE_22 -> {
                inflater.inflate(R.layout.connector_item_style_22_layout, null)
            }
            else -> {
                // Unknown style: ToolGroup maps to style 10, UnionGroup to 20 and PartitionGroup
                // to 12, the same mapping setData uses.
                when(menuGroup.groupModule) {
                    "ToolGroup" -> {
                        createItemView(context, MenuGroup.ITEM_STYLE_10, menuGroup)
                    }
                    "UnionGroup" -> {
                        createItemView(context, MenuGroup.ITEM_STYLE_20, menuGroup)
                    }
                    "PartitionGroup" -> {
                        createItemView(context, MenuGroup.ITEM_STYLE_12, menuGroup)
                    }
                    else -> {
                        // Any other module gets an empty FrameLayout.
                        FrameLayout(inflater.context)
                    }
                }
            }
        }

        // Routes only when the tag holds a MenuItem, which setData sets; a click on an unbound
        // view does nothing.
        aView.setOnClickListener {
            val menuItem = it.tag as? MenuItem
            menuItem?.also { nonNullMenuItem ->
                RouterJumpUtil.onMenuItemJump(inflater.context, nonNullMenuItem)
            }
        }
        return aView
    }

    /**
     * Binds by itemStyle, and must receive the style the view was created with, since each branch
     * expects that view type or layout.
     */
    private fun setData(view: View, itemStyle: Int, menuItem: MenuItem, menuGroup: MenuGroup, position: Int) {
        // 保存数据绑定关系
        view.tag = menuItem

        when (itemStyle) {
            MenuGroup.ITEM_STYLE_10 -> {
                // The type check skips binding when the view is not of the expected class.
                if (view is MenuItemViewStyle10) {
                    view.initData(menuItem)
                }
            }
            MenuGroup.ITEM_STYLE_11 -> {
                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = menuItem.title

                val ivImg = view.findViewById<ImageView>(R.id.iv_img)
                menuItem.loadIcon(ivImg)
            }
            MenuGroup.ITEM_STYLE_12 -> {
                if (view is MenuItemViewStyle12) {
                    view.initData(menuItem, position)
                }
            }
            MenuGroup.ITEM_STYLE_13 -> {
                val tvTitle = view.findViewById<TextView>(R.id.tv_title)
                tvTitle.text = menuItem.title

                val tvDes = view.findViewById<TextView>(R.id.tv_des)
                tvDes.text = menuItem.description

                val ivImg = view.findViewById<ImageView>(R.id.iv_img)
                menuItem.loadIcon(ivImg)
            }
            MenuGroup.ITEM_STYLE_20 -> {
                if (view is MenuItemViewStyle20) {
                    view.initData(menuItem)
                }
            }
            MenuGroup.ITEM_STYLE_21 -> {
                val ivImg = view.findViewById<ImageView>(R.id.iv_img)
                menuItem.loadIcon(ivImg)
            }
            MenuGroup.ITEM_STYLE_22 -> {
                val ivImg = view.findViewById<ImageView>(R.id.iv_img)
                menuItem.loadIcon(ivImg)
            }
            else -> {
                // Mirrors the groupModule fallback of createItemView; other modules get no data
                // besides the tag.
                when(menuGroup.groupModule) {
                    "ToolGroup" -> {
                        setData(view, MenuGroup.ITEM_STYLE_10, menuItem, menuGroup, position)
                    }
                    "UnionGroup" -> {
                        setData(view, MenuGroup.ITEM_STYLE_20, menuItem, menuGroup, position)
                    }
                    "PartitionGroup" -> {
                        setData(view, MenuGroup.ITEM_STYLE_12, menuItem, menuGroup, position)
                    }
                    else -> { }
                }
            }
        }
    }

    /**
     * Refreshing has no effect; views change only through createItemViews.
     */
    override fun refresh() {
        // DO NOTHING
    }
}
