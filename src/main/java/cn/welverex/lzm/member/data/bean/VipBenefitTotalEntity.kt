package cn.welverex.lzm.member.data.bean

import cn.welverex.lzm.connector.member.data.VipInfoEntity

/**
 * 会员权益集合
 */
data class VipBenefitTotalEntity(
    val membershipInfo: VipInfoEntity,
    val membershipLevels: List<VipBenefitInfoEntity>
)
