/*
 * Coarse transport classification of a connected network: Wi-Fi, cellular, or anything else.
 */
package cn.welverex.lzm.common.net

/**
 * 网络类型
 */
enum class NetworkType {
    WIFI,
    MOBILE,
    OTHER
}
