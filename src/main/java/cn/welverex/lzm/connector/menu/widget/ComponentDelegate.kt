/*
 * Looks up the host's HostHelper through ARouter once, lazily, and wraps it in MenuHelper, so
 * home-menu views are built only when the host provides them.
 */
package cn.welverex.lzm.connector.menu.widget

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper

/**
 * 宿主提供的组件（路由 "/host/IndexMenuViewHolderFactory" 的 [HostHelper]）
 */
class ComponentDelegate private constructor() {

    companion object {
        val instance: ComponentDelegate by lazy { ComponentDelegate() }
    }

    /**
     * 首页菜单的视图构建，宿主未提供时为 null
     */
    val menuHelper: MenuHelper? by lazy {
        // An exception from the lookup, or a result that is not a HostHelper, leaves menuHelper
        // null for the singleton's lifetime.
        val hostHelper = try {
            ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
        } catch (e: Exception) {
            null
        }
        hostHelper?.let { MenuHelper(it) }
    }

    class MenuHelper(private val hostHelper: HostHelper) {
        /**
         * 每次调用都由宿主新建
         */
        fun getViewHelper(): IndexMenuBaseViewHelper? = hostHelper.indexMenuBaseViewHelper()
    }
}
