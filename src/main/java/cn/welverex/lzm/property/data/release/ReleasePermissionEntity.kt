/*
 * Holds two 0/1 permission flags and the message that explains why applying is refused.
 */
package cn.welverex.lzm.property.data.release

data class ReleasePermissionEntity(
    //是否有申请物品放行权限，0：无权限；1：有权限
    val hasApplicatePermit: Int,
    //是否在允许的时间内可以申请放行，0：不可以申请；1：可以申请
    val hasInEffectiveTimePermit: Int,
    //不能申请的原因
    val noPermitMessage: String,
)
