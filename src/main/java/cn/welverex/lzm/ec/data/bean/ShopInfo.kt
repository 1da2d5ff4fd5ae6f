/*
 * Holds one shop as the shop detail and more-shop calls of ShopGoodsService return it, with its
 * goods groups, opening state and delivery amounts. deliveryFee is a Number, so it takes both
 * integer and decimal values.
 */
package cn.welverex.lzm.ec.data.bean

/**
 * 店铺信息 (status 0/1/2; resting 1 = resting)
 */
class ShopInfo {
    var shopId: Int = 0
    var shopName: String? = null
    var announcement: String? = null
    var logoImg: String? = null
    var coverImg: String? = null
    var contact: String? = null
    var openingDuring: String? = null
    var score: Double = 0.0
    var status: Int = 0
    var resting: Int = 0
    var type: Int = 0
    var groupList: List<GroupInfo>? = null
    var startExpressAmount: Int = 0
    var freeShippingAmount: Int = 0
    var deliveryFee: Number = 0
}
