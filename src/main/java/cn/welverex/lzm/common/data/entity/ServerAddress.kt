package cn.welverex.lzm.common.data.entity

/**
 * 服务器地址
 *
 * @param url 地址，不以 / 结尾，如 https://app.example
 * @param active 是否为当前使用的地址
 */
data class ServerAddress(val url: String, val type: AddressType, var active: Boolean)
