/*
 * Holds a company showcase entry with its icon and jump target.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 企业风采列表项
 */
class CompanyStyleMenuEntity {
    var menuName: String? = null
    var menuId: Int = 0
    var createdAt: Long = 0
    var iconUrl: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
}
