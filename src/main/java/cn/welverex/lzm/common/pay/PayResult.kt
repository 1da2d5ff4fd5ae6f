package cn.welverex.lzm.common.pay

import cn.welverex.lzm.common.data.bean.PayParameters

/**
 * 支付结果回调
 */
fun interface PayResult {
    /**
     * @param success 是否支付成功
     * @param payParameters 支付参数，其 paytype 为实际使用的支付方式
     * @param msg 提示信息
     * @param code 返回码，-1 为关闭了支付方式选择框
     */
    fun invoke(success: Boolean, payParameters: PayParameters?, msg: String?, code: Int)

    /**
     * 返回码为 0
     */
    fun invoke(success: Boolean, payParameters: PayParameters?, msg: String?) {
        invoke(success, payParameters, msg, 0)
    }
}
