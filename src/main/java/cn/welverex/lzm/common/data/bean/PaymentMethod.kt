package cn.welverex.lzm.common.data.bean

/**
 * 支付方式，来自 assets/payment_method.json
 *
 * @param id 与 [cn.welverex.lzm.common.pay.PayType.payCode] 对应
 * @param iconIdName connector 模块的 mipmap 图标名
 */
data class PaymentMethod(val id: Int, val name: String, val iconIdName: String?)
