package cn.welverex.lzm.property.data.rent

/**
 * A rental record with the renter's and the goods' details.
 */
data class RentRecordDetailEntity(
    val status: Int,
    val userName: String?,
    val reservationNumber: Long,
    val phone: String?,
    val company: String?,
    val reservationTime: Long,
    val coverImg: String?,
    val goodsName: String?,
    val deposit: Int,
    val renter: String?,
    val revertTimeDesc: String?,
    val receiveTimeDesc: String?,
    val receivePosition: String?,
    val contact: String?
)
