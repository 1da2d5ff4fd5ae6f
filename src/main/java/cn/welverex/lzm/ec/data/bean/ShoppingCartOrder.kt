/*
 * ShopCartSimplePreview carries the shops, skus and counts for a preview, and ShopCartPreview is
 * what comes back. Each ShoppingCartOrder in it groups full ShopCartItem rows under one shop,
 * together with that shop's fees, state and all-selected flag.
 */
package cn.welverex.lzm.ec.data.bean

/**
 * 购物车中一个店铺的商品 (as the cart preview returns it)
 */
class ShoppingCartOrder {
    var shopId: Int = 0
    var shopName: String? = null
    var goodsList: MutableList<ShopCartItem> = mutableListOf()
    var isAllSelected: Boolean = false
    var shopStatus: Int = 0
    var resting: Int = 0
    var hasCoupons: Int = 0
    var deliveryFee: Double = 0.0
    var freeShippingAmount: Double = 0.0
    var startExpressAmount: Double = 0.0
}

/**
 * 购物车预览结果
 */
class ShopCartPreview {
    val shopCarts: List<ShoppingCartOrder>? = null
}

/**
 * 购物车预览请求: the shops and their goods
 */
class ShopCartSimplePreview {
    var shopCarts: List<ShopCartSimple> = emptyList()
}

class ShopCartSimple {
    var shopId: Int = 0
    var goodsList: List<GoodsInfoSimple> = emptyList()
}

/**
 * One sku line of the request: goodsNum is the count asked for that goodsId and skuId pair.
 */
class GoodsInfoSimple {
    var goodsId: Int = 0
    var skuId: Int = 0
    var goodsNum: Int = 0
}
