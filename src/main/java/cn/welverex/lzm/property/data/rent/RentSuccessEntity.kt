package cn.welverex.lzm.property.data.rent

/**
 * The reservation just made.
 */
data class RentSuccessEntity(val id: Int, val status: Int, val reservationTime: Long)
