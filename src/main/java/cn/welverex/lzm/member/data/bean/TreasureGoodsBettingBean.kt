/*
 * Holds one goods betting record; every field is nullable, and Serializable allows Java object
 * serialization.
 */
package cn.welverex.lzm.member.data.bean

import java.io.Serializable

data class TreasureGoodsBettingBean(
    val betNum: Int?,
    val betedAt: Long?,
    val coverImg: String?,
    val description: String?,
    val goodsId: Int?,
    val goodsName: String?,
    val goodsType: Int?,
):Serializable{
}
