package cn.welverex.lzm.common.pay

/**
 * 支付方式，[payCode] 与 assets/payment_method.json 的 id 及后台的 payType 一致
 */
enum class PayType(val payCode: Int) {
    A_LI(20),
    WE_CHAT(10)
}
