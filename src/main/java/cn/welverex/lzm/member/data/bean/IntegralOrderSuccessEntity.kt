/*
 * Result of a successful integral order: goods ordered, order id and time, and the receiver's
 * name, contact and address.
 */
package cn.welverex.lzm.member.data.bean

data class IntegralOrderSuccessEntity(
        val code: String,
        val coverImg: String,
        val goodsId: Int,
        val goodsName: String,
        val goodsNum: Int,
        val goodsType: Int,
        val orderId: Int,
        val orderTime: Long,
        val receiverAddress: String,
        val receiverContact: String,
        val receiverName: String
)
