/*
 * Holds a notice's title and content as mutable string properties.
 */
package cn.welverex.lzm.connector.menu.bean

data class Notice(var title: String, var content: String)
