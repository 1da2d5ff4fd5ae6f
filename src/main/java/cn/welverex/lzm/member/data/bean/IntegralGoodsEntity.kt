/*
 * Holds one entry of the points goods list. Like the detail entity, it pairs serverTime with a
 * local dataTime so that getCurrentServiceTime can estimate the present server time.
 */
package cn.welverex.lzm.member.data.bean

/**
 * 积分商品列表数据
 */
class IntegralGoodsEntity(
        val coverImg: String,
        val goodsId: Int,
        val goodsName: String,
        val pointsPrice: Int,//兑换积分
        val marketPrice: Int,
        val salePrice: Int,
        val stock: Int,//商品库存
        val exchangeStartTime: Long,
        val serverTime: Long) : CheckGoodsStartSell {
    //本地存储的时间
    var dataTime: Long = System.currentTimeMillis()
        get() {
            // A zero or negative value is reset to the current local time on read.
            if (field <= 0L) {
                field = System.currentTimeMillis()
            }
            return field
        }
        private set

    override fun serviceTime(): Long {
        return serverTime
    }

    override fun convertTime(): Long {
        return dataTime
    }

}
