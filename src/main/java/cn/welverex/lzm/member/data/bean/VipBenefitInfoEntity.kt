package cn.welverex.lzm.member.data.bean

import cn.welverex.lzm.connector.member.data.BenefitEntity

/**
 * 会员权益
 */
data class VipBenefitInfoEntity(
    val integralMin: Int,
    val interests: List<BenefitEntity>,
    val memberLevelId: Int,
    val memberLevelName: String,
    val membershipLevel: String,
    val totalInterestNum: Int
)
