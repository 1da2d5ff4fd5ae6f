/*
 * Holds one recommended goods item parsed by Gson; both prices are integer fen, so 1999 means
 * 19.99 yuan.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 首页推荐商品（Gson），价格单位为分
 */
class Goods {
    var goodsId: Int = 0
    var goodsName: String? = null
    var coverImg: String? = null
    /**
     * 优惠价
     */
    var discountPrice: Int = 0
    /**
     * 原价
     */
    var salePrice: Int = 0
    var shopId: Int = 0
    /**
     * 1 为外卖店铺，其他为商城
     */
    var shopType: Int = 0
}
