/*
 * Holds the relative endpoint paths the mall and food-ordering module calls, grouped by feature:
 * goods, orders, payment, coupons, refunds, evaluations and shops. None of the paths starts with a
 * slash, so each one is joined to a base address elsewhere. Braced segments such as {orderId} are
 * path parameters that must be filled in before a request is sent. Many endpoints come in pairs:
 * an "ec/" path and a "_BUS" or "_OPS" variant under "business/". The pairs often differ in
 * version or in an extra "ops" segment, so the pieces cannot be swapped by prefix alone.
 */
package cn.welverex.lzm.ec.const_

object ApiUrl {
    const val GOODS_FORMAT = "ec/v1/product/goods/{goodsId}/attributes"
    /**
     * Same shape as GOODS_FORMAT, but under business/v2/ops instead of ec/v1.
     */
    const val GOODS_FORMAT_OPS = "business/v2/ops/goods/{goodsId}/attributes"
    //预览订单
    const val PREVIEW_ORDER = "ec/v3/transaction/orders/preview"

    //创造订单
    const val CREATE_ORDER = "ec/v3/transaction/orders"
    /**
     * Unlike CREATE_ORDER, this path adds "mall" and has no version-3 segment.
     */
    const val CREATE_ORDER_BUS = "business/v2/ops/mall/orders"

    const val UPDATE_ORDER = "ec/v1/transaction/orders/{orderId}"
    /**
     * The business variant adds "mall/app" before the order segment.
     */
    const val UPDATE_ORDER_BUS = "business/v1/ops/mall/app/orders/{orderId}"

    //支付订单
    const val PAY_ORDER = "ec/v1/transaction/orders/{orderId}/prepay"
    /**
     * Both prepay paths end in "/prepay" after the order id.
     */
    const val PAY_ORDER_BUS = "business/v1/ops/orders/{orderId}/prepay"

    /**
     * This path has no placeholder.
     */
    const val SHOPPING_CART_PREVIEW = "ec/v1/product/goods/preview"

    //商城首页分组
    const val GOODS_GROUP = "ec/v1/product/groups"

    //查看商品列表
    const val GOODS_LIST = "ec/v2/product/groups/{groupId}/goods"

    //查看商品列表2
    const val GOODS_LIST_2 = "ec/v2/product/groups/{groupId}/goods"

    //查看商品详情
    const val GOODS_DETAIL = "ec/v2/product/goods/{goodsId}/details"

    //更多店铺
    const val MORE_SHOP = "ec/v2/merchant/shops"
    //商城首页分类
    const val MALL_INDEX = "ec/v1/aggregation/mall/groups"

    //点餐商品分类 点餐首页
    const val FOOD_INDEX = "ec/v1/aggregation/food/groups"

    //外卖商品搜索 推荐商品
    const val FOOD_INDEX_GOODS_RECOMMEND = "ec/v1/aggregation/groups"
    //适用店铺的优惠劵
    const val SHOP_COUPONS = "ec/v1/promotion/coupons/shops/{shopId}"
    //获取优惠劵
    const val GET_COUPON = "ec/v1/promotion/coupons/{couponId}/record"
    //是否有可用的优惠券
    const val HAS_COUPON = "ec/v1/promotion/haveCoupons"
    /**
     * Lists coupons in general, while MY_COUPONS below is a separate path.
     */
    const val ALL_COUPONS = "ec/v1/promotion/coupons"
    const val MY_COUPONS = "ec/v1/promotion/myCoupons"

    const val ORDER_APPLY_REFUND = "ec/v1/transaction/refunds"
    /**
     * Refund detail paths further down add "/{refundId}" to these two bases.
     */
    const val ORDER_APPLY_REFUND_BUS = "business/v1/ops/refunds"

    //订单详情
    const val ORDER_DETAIL_MALL = "business/v1/ops/mall/orders/{orderId}"
    /**
     * This order detail path is version 2 under ec, while ORDER_DETAIL_MALL above uses the
     * business ops mall path.
     */
    const val ORDER_DETAIL = "ec/v2/transaction/orders/{orderId}/details"

    //订单操作
    const val ORDER_ACTIONS = "ec/v2/transaction/orders/{orderId}/actions"
    /**
     * The business variant of the order actions path is version 1, while the ec one is version 2.
     */
    const val ORDER_ACTIONS_BUS = "business/v1/ops/orders/{orderId}/actions"

    //查看配货单
    const val DELIVERY_ORDER_DETAIL = "ec/v1/transaction/orders/{orderId}/delivery_order"
    //等待取餐 查看取餐码接口地址
    const val TAKE_FOOD = "ec/v1/transaction/orders/{orderId}/take_food"
    //banner
    const val BANNER_URL = "business/v1/mkt/advertisements/list"
    //订单列表
    const val ORDER_LIST = "ec/v2/transaction/orders"
    //退款详情
    const val ORDER_REFUND_DETAIL = "ec/v1/transaction/refunds/{refundId}"
    /**
     * The evaluation constants below repeat in pairs. EVALUATIONS_LIST and SUBMIT_EVALUATIONS are
     * the same string, while their business variants differ by an "ops" segment.
     */
    const val ORDER_REFUND_DETAIL_BUS = "business/v1/ops/refunds/{refundId}"

    //评价列表
    const val EVALUATIONS_LIST = "ec/v1/evaluations/contents"
    //评价列表
    const val EVALUATIONS_LIST_BUS = "business/v1/ops/evaluations/contents"
    //提交评价
    const val SUBMIT_EVALUATIONS = "ec/v1/evaluations/contents"
    //提交评价
    const val SUBMIT_EVALUATIONS_BUS = "business/v1/evaluations/contents"
    //获取评价设置的标签
    const val EVALUATIONS_TAGS = "ec/v1/evaluations/tags"
    //获取评价设置的标签
    const val EVALUATIONS_TAGS_BUS = "business/v1/evaluations/tags"
    //获取评价使用的标签
    const val EVALUATIONS_USAGES_TAGS = "ec/v1/evaluations/tags/usages"
    //获取评价使用的标签
    const val EVALUATIONS_USAGES_TAGS_BUS = "business/v1/evaluations/tags/usages"

    //店铺详情
    const val SHOP_DETAIL = "ec/v3/merchant/shops/{shopId}/homePage"

}
