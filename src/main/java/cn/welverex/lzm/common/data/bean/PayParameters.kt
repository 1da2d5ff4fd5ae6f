package cn.welverex.lzm.common.data.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 支付参数。微信支付使用 appid 到 sign 的字段，支付宝只使用 [sign]（完整的订单信息串）。
 *
 * Open rather than a data class: callers test `is PayParameters` on values typed as a Map, which
 * Kotlin rejects for a final class.
 */
open class PayParameters(
    var appid: String? = null,
    var partnerid: String? = null,
    var prepayid: String? = null,
    @SerializedName(value = "package", alternate = ["pkg"])
    var pkg: String? = null,
    var noncestr: String? = null,
    var timestamp: Long = 0,
    var sign: String = "",
    /**
     * 实际使用的支付方式，为 [cn.welverex.lzm.common.pay.PayType.payCode] 的字符串
     */
    var paytype: String? = null,
    var orderSn: String? = null,
    /**
     * 支付完成后网页要打开的地址
     */
    var jumpUrl: String? = null
) : Serializable
