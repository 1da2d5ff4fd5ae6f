/*
 * Holds a category's id and display name; these start as 0 and null.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 周边服务分类(Tab)
 */
class PeripheralServiceTypeEntity {
    var classificationId: Int = 0
    var name: String? = null
}
