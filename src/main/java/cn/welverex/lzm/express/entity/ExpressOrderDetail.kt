/*
 * Mutable holder for one express order's details, filled field by field: strings for company,
 * sender and receiver are nullable, and numbers and flags default to 0 or false when absent.
 */
package cn.welverex.lzm.express.entity

/**
 * 快递订单详情。金额单位为分；status 1 待取件、2 已发出、3 已签收、4 已取消
 */
class ExpressOrderDetail {
    var expressCompanyName: String? = null
    var expressCompanyLogo: String? = null
    var expressOrderSn: String? = null

    var senderName: String? = null
    var senderContact: String? = null
    var senderAddress: String? = null

    var receiverName: String? = null
    var receiverContact: String? = null
    var receiverAddress: String? = null

    /** 下单时间（毫秒） */
    var orderTime: Long = 0
    var itemType: String? = null
    var remark: String? = null
    /** 付款 / 寄件时间（毫秒） */
    var payTime: Long = 0
    /**
     * Estimated freight in fen; payAmount is the separate verified figure.
     */
    var anticipatedPrice: Int = 0
    /** 快递员核实后的运费，核实前为空 */
    var payAmount: Int? = null
    /** 1 待支付（待确认） */
    var payStatus: Int = 0
    /** true 寄付现结，false 企业月结 */
    var isPayNow: Boolean = false
    var status: Int = 0
    /**
     * Tracking steps as ActionsBean; null when none were given.
     */
    var actions: List<ActionsBean>? = null
}
