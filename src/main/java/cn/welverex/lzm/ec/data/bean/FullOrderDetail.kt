package cn.welverex.lzm.ec.data.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 订单详情 (order detail as the server sends it; also the take-out delivery view).
 * orderType 2 = points-mall order; type 1 = food, 2 = goods; orderStatus 1..6.
 */
@Parcelize
class FullOrderDetail(
    var orderId: Int = 0,
    var orderSn: String? = null,
    var orderType: Int = 0,
    var type: Int = 0,
    var shopId: Int = 0,
    var shopName: String? = null,
    var logoImg: String? = null,
    var contact: String? = null,
    var orderStatus: Int = 0,
    var statusNodeName: String? = null,
    var orderTip: String? = null,
    var merchantRejectRemark: String? = null,
    var payAmount: Double = 0.0,
    var discountAmount: Double = 0.0,
    var orderDiscount: Double = 0.0,
    var deliveryFee: Double = 0.0,
    var couponDes: String? = null,
    var orderTime: Long = 0,
    var payTime: Long = 0,
    var serverTime: Long = 0,
    var payTimeout: Long = 0,
    var receiverName: String? = null,
    var receiverContact: String? = null,
    var receiverAddress: String? = null,
    var customerRemark: String? = null,
    var tableware: String? = null,
    var expressOrderSn: String? = null,
    var expressCompanyName: String? = null,
    var payTypeText: String? = null,
    var evaluationStatus: Int = 0,
    var evaluationEventRule: EvaluationEventRule? = null,
    var refundStatus: Int = 0,
    var refund: OrderRefund? = null,
    var orderDetails: List<OrderDetail> = emptyList(),
    var isHasPermit: Boolean? = null,
    var jumpType: Int? = null,
    var message: String? = null,
    var canTakeFood: Int = 0
) : Parcelable

/**
 * 订单的退款记录 (refundStatus 1 checking, 2 refunded, 3 refused)
 */
@Parcelize
class OrderRefund(var refundStatus: Int = 0, var refundId: Int = 0) : Parcelable
