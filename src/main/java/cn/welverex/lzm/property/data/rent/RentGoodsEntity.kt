package cn.welverex.lzm.property.data.rent

/**
 * A goods of the rental catalogue; deposit is in fen.
 */
data class RentGoodsEntity(
    val goodsId: Int,
    val goodsName: String?,
    val coverImg: String?,
    val deposit: Int
)
