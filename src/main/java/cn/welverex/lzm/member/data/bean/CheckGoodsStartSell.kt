package cn.welverex.lzm.member.data.bean

/**
 *  开售每倒计时
 */
interface CheckGoodsStartSell {

    /**
     * 商品服务器时间
     */
    fun serviceTime(): Long

    /**
     * 开售时间
     */
    fun convertTime(): Long
}
