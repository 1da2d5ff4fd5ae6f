package cn.welverex.lzm.member.data.bean

/**
 * 权益领取记录
 */
data class BenefitRecordEntity(
    val code: String,
    val coverImg: String,
    val createdAt: Long,
    val drawNum: Int,
    val interestId: Int,
    val interestName: String,
    val orderId: Int,
    val orderSn: String
)
