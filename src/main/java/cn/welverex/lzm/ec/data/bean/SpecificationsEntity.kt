/*
 * Records the specifications a user chose for one goods item; init builds it from a GoodsInfo and
 * fills in the phone and time itself.
 */
package cn.welverex.lzm.ec.data.bean

import cn.welverex.lzm.common.data.SpAccessor

/**
 * 已选规格实体类
 */
class SpecificationsEntity(
    val shopId: Int,//	店铺id
    val goodsId: Int,//	商品Id
    val phone: String,//手机号码
    var selectList: List<AttributeDetailEntity>,
    val saveTime: Long,  //商品存入购物车时间（时间戳）,
    val goodsName: String
) {
    /**
     * Not a constructor argument, so it stays 0 until set after construction.
     */
    var id: Long = 0

    /**
     * goodsName is left out of this text.
     */
    override fun toString(): String {
        return "SpecificationsEntity(shopId=$shopId, goodsId=$goodsId, phone='$phone', selectList=$selectList, saveTime=$saveTime, id=$id)"
    }

    companion object {
        /**
         * Phone comes from SpAccessor and saveTime from the current clock; a null goodsName
         * becomes an empty string.
         */
        fun init(info: GoodsInfo, selectList: List<AttributeDetailEntity>): SpecificationsEntity {
            return SpecificationsEntity(
                info.shopId,
                info.goodsId,
                SpAccessor.getUserPhone(),
                selectList,
                System.currentTimeMillis(),
                info.goodsName ?: ""
            )
        }
    }

}
