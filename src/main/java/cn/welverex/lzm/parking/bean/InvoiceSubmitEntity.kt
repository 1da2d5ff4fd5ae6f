/*
 * Mutable request holder; the optional fields match MoreContentEntity, except that its phoneNumber
 * is called phone here.
 */
package cn.welverex.lzm.parking.bean

/**
 * 开具电子发票的请求体：所开的停车订单、抬头（1 单位，2 个人）、税号、接收邮箱及更多内容。
 */
class InvoiceSubmitEntity {
    var orders: ArrayList<ParkOrderSubmitEntity>? = null
    var headerType: Int = 0
    var invoiceHeader: String? = null
    var taxId: String? = null
    var email: String? = null
    var address: String? = null
    var phone: String? = null
    var bankName: String? = null
    var bankAccount: String? = null
}
