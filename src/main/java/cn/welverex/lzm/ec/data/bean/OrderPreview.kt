package cn.welverex.lzm.ec.data.bean

import java.io.Serializable

/**
 * 下单预览 (prices, postage and coupons the server computes for the chosen items)
 */
class OrderPreview : Serializable {
    var orderType: Int = 0
    var resting: Int = 0
    var shopName: String? = null
    var deliveryFee: Double = 0.0
    var freeShippingAmount: Double = 0.0
    var orderDetails: List<OrderDetail> = emptyList()
    var coupons: List<Coupon>? = null
    var defaultCoupon: Coupon? = null
    var payAmount: Double = 0.0
    var discountAmount: Double = 0.0
}
