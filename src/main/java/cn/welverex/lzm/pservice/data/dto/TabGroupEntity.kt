/*
 * Holds a named tab group; tabs is non-null and empty by default.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 服务资讯的Tab组
 */
class TabGroupEntity {
    var groupName: String? = null
    var tabs: List<TabEntity> = emptyList()
}

/**
 * 一个Tab: 对应一个菜单
 */
class TabEntity {
    var menuId: Int = 0
    var title: String? = null
}
