/*
 * Serializable details of an order still awaiting payment. Entry and exit times are kept as
 * strings, while the amount and durations are integers.
 */
package cn.welverex.lzm.parking.bean

import java.io.Serializable

/**
 * @description 需要缴费订单详情
 */
class PaymentInfo : Serializable {
    var thirdOrderNo: String? = null
    var inTime: String? = null
    var outTime: String? = null
    var inImgUrl: String? = null//入场图片
    var payAmount //金额
            = 0
    var elapsedTime //已免费停车时长
            = 0
    var delayTime //延时时长
            = 0
}
