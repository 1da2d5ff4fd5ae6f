/*
 * Holds one award record: delivery status and type, courier details, award time, code, and the
 * winner's nickname or phone.
 */
package cn.welverex.lzm.member.data.bean

data class IndianaAwards(
    val awardId: Int?,
    val deliverStatus: Int,
    val deliverType: Int,
    val expressOrderSn: String? = "",
    val expressCompanyName: String? = "",
    val awardTime: Long,
    val code: String,
    val nickname: String? = null,
    val phone: String? = ""
)
