package cn.welverex.lzm.property.data.rent

/**
 * A row of my rental records.
 */
data class RentRecordEntity(
    val id: Int,
    val goodsName: String?,
    val coverImg: String?,
    val reservationTime: Long,
    val status: Int
)
