/*
 * Holds a title, body, publish time and cover image.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 服务菜单的图文内容
 */
class SimpleContentEntity {
    var title: String? = null
    var content: String? = null
    var publishTime: Long = 0
    var coverImg: String? = null
}
