/*
 * Holds one refund as the refund detail calls of OrderService return it: customer and merchant
 * reasons, the status code and the progress nodes.
 */
package cn.welverex.lzm.ec.data.bean

/**
 * 退款详情 (refundStatus 1 checking, 2 refunded, 3 refused)
 */
class RefundDetailEntity {
    var imageUrl: String? = null
    var customerRemark: String? = null
    var customerReason: String? = null
    var merchantReason: String? = null
    var refundStatus: Int = 0
    var nodes: List<RefundNode>? = null
}

class RefundNode {
    var nodeName: String = ""
    var isCurrentNode: Int = 0
}
