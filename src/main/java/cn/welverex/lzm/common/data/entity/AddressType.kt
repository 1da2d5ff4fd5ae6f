/*
 * Server environments that each ServerAddress is tagged with.
 */
package cn.welverex.lzm.common.data.entity

/**
 * 服务器环境
 */
enum class AddressType {
    Production,
    Preview,
    Test,
    Debug
}
