/*
 * Immutable level snapshot with experience, integral bounds, points and level names; only the next
 * level name may be null.
 */
package cn.welverex.lzm.connector.member.data

data class VipInfoEntity(
    val experience: Int,
    val integralMax: Int,
    val integralMin: Int,
    val membershipLevel: String,
    val memberLevelId: Int,
    val points: Int,
    val membershipLevelName: String,
    val nextMembershipLevelName: String?
)
