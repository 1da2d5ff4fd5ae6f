package cn.welverex.lzm.property.data.rent

import java.io.Serializable

/**
 * A rental goods with its terms; reservationStatus 1 can be reserved, 2 out of stock, 3 reserved, 4 to return.
 */
data class RentGoodsDetailEntity(
    val goodsId: Int,
    val goodsName: String?,
    val coverImg: String?,
    val deposit: Int,
    val revertTimeDesc: String?,
    val receiveTimeDesc: String?,
    val renter: String?,
    val contact: String?,
    val receivePosition: String?,
    val reservationStatus: Int
) : Serializable
