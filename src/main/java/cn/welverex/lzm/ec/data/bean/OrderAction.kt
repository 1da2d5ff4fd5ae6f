/*
 * A single progress step: its status text and the time it happened.
 */
package cn.welverex.lzm.ec.data.bean

/**
 * 订单进度的一步
 */
class OrderAction {
    var orderStatusDesc: String? = null
    var occurTime: Long = 0
}
