/*
 * Holds one integral order record: goods and quantity, express company and number, order number
 * and time, and a status code with its description.
 */
package cn.welverex.lzm.member.data.bean

data class IntegralOrderEntity(
        val code: String,
        val coverImg: String,
        val expressCompanyName: String,
        val expressOrderSn: String,
        val goodsId: Int,
        val goodsName: String,
        val goodsNum: Int,
        val goodsType: Int,
        val isHighlight: Int,
        val orderId: Int,
        val orderSn: String,
        val orderTime: Long,
        val statusDesc: String,
        val status: Int
)
