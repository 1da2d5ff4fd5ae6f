/*
 * Describes one menu entry: its title, its icon sources, and the jump fields that routing reads.
 */
package cn.welverex.lzm.connector.menu.bean

import java.io.Serializable

/**
 * 菜单项（Gson）
 */
class MenuItem : Serializable {
    var menuId: Int = 0
    var title: String? = null
    var description: String? = null
    /**
     * 本地图标的资源名（drawable 或 mipmap）
     */
    var icon: String? = null
    /**
     * 网络图标，为空时使用 [icon]
     */
    var iconUrl: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
    var jumpUrl: String? = null

    /**
     * Prints only the identity and jump fields; description, icons and jumpUrl are left out.
     */
    override fun toString(): String {
        return "MenuItem(menuId=$menuId, title=$title, jumpType=$jumpType, jumpId=$jumpId)"
    }
}
