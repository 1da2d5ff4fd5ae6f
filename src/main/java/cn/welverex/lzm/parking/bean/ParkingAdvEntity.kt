/*
 * Holds a promotion cover image string and whether to show it.
 */
package cn.welverex.lzm.parking.bean

/**
 * @description 停车宣传图
 */
class ParkingAdvEntity {
    var coverImg: String? = null
    var display = false
}
