/*
 * Plain mutable list row; orderId stays 0 and strings null until filled in.
 */
package cn.welverex.lzm.express.entity

/**
 * 快递订单列表的一行
 */
class ItemOrderBean {
    var orderId: Int = 0
    /** 下单时间（毫秒） */
    var orderTime: Long = 0
    var expressCompanyName: String? = null
    var expressCompanyLogo: String? = null
    var receiverName: String? = null
    var receiverContact: String? = null
    var receiverAddress: String? = null
}
