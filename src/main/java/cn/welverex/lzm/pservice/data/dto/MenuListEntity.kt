/*
 * Holds a menu's name and id; these start as null and 0.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 菜单组里的一个菜单
 */
class MenuListEntity {
    var menuName: String? = null
    var menuId: Int = 0
}
