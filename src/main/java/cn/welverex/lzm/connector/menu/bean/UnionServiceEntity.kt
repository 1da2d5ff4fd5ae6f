/*
 * Holds one union service and converts it to a MenuItem so it can be shown and routed like a menu
 * entry.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 联盟服务（Gson），以整图展示
 */
class UnionServiceEntity {
    var id: Int = 0
    var title: String? = null
    var description: String? = null
    var imageUrl: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
    var jumpUrl: String? = null

    fun toMenuItem(): MenuItem {
        val item = MenuItem()
        item.menuId = id
        item.title = title
        item.description = description
        // The image URL goes into iconUrl and icon stays null, so only the network image is set.
        item.iconUrl = imageUrl
        item.jumpType = jumpType
        item.jumpId = jumpId
        item.jumpUrl = jumpUrl
        return item
    }
}
