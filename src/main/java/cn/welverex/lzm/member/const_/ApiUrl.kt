/*
 * Holds relative API paths for the membership, points mall and treasure features as compile-time
 * constants. They carry no host, and segments in braces such as {goodsId} must be replaced with
 * real values before a request is made.
 */
package cn.welverex.lzm.member.const_

/**
 *    desc   : 接口常量类
 */
object ApiUrl {

    const val VIP_INFO = "business/v1/ops/membership/info"
    const val VIP_CENTER_INFO = "business/v1/ops/membership/center"
    /**
     * Treasure paths put the version after treasure, unlike the business/v1/ops pattern used by
     * the other groups, so the two styles cannot be changed by editing one shared prefix.
     */
    const val VIP_MY_INDIANA = "business/ops/treasure/v1/bet_goods" //  我的夺宝
    const val VIP_SIGNING = "business/v1/ops/membership/signing" // VIP签到

    const val VIP_EXPERIENCE_INTEGRAL_TASK_LIST = "business/v1/ops/membership/tasks" // 会员积分任务列表
    const val VIP_EXPERIENCE_INTEGRAL_DETAIL = "business/v1/ops/membership/{type}/details" // 会员积分详情
    const val VIP_INTEGRAL_RULE = "business/v1/ops/integral/rules/rule" // 会员积分规则

    const val VIP_BENEFIT_LIST = "business/v1/ops/interests" // 会员权益列表
    const val VIP_BENEFIT_DETAIL = "business/v1/ops/interests/{interestId}" // 会员权益详情
    const val VIP_BENEFIT_RECEIVE = "business/v1/ops/interests/{interestId}/orders" // 会员权益领取
    const val VIP_BENEFIT_RECORD = "business/v1/ops/interests/orders" // 会员权益领取记录
    const val VIP_BENEFIT_TOTAL_INFO = "business/v1/ops/membership/interests" // 会员权益,通用权益列表

    const val VIP_INTEGRAL_MALL_HOME = "business/v1/ops/mall/home" // 积分商城首页
    /**
     * Submit-order and order-list share one path, as do the treasure record list and betting
     * constants below. Changing one value leaves its twin unchanged, and anything that tells them
     * apart lies outside these strings.
     */
    const val VIP_INTEGRAL_SUBMIT_ORDER = "business/v1/ops/mall/orders" // 积分商城商品下单
    const val VIP_INTEGRAL_ORDER_LIST = "business/v1/ops/mall/orders" // 积分商城订单列表
    const val INTEGRAL_ORDER_PREVIEW = "business/v1/ops/orders/preview" // 积分商城订单预览


    const val VIP_INTEGRAL_GOODS_LIST = "business/v1/ops/mall/goods" // 积分商城商品列表
    /**
     * V2 variants sit beside their v1 paths, and both remain defined.
     */
    const val VIP_INTEGRAL_GOODS_LIST_V2 = "business/v2/ops/mall/goods" // 积分商城商品列表
    const val VIP_INTEGRAL_GOODS_DETAIL = "business/v1/ops/mall/goods/{goodsId}" // 积分商城商品详情
    const val VIP_INTEGRAL_GOODS_DETAIL_V2 = "business/v2/ops/mall/goods/{goodsId}" // 积分商城商品详情
    const val VIP_INTEGRAL_GOODS_GROUP_LIST = "business/v1/ops/mall/groups/options" // 积分商城商品分类列表

    // 猜你喜欢
    const val MALL_RECOMMENDATIONS = "business/v1/ops/mall/recommendations" // 积分商城商品猜你喜欢
    const val MALL_RECOMMENDATIONS_V2 = "business/v2/ops/mall/recommendations" // 积分商城商品猜你喜欢


    // 幸运夺宝
    const val VIP_INTEGRAL_TREASURE_RECORD_LIST = "business/ops/treasure/v1/records" // 奖品数据公开(某条数据中奖记录列表)
    const val VIP_INTEGRAL_TREASURE_USER_LIST = "business/ops/treasure/v1/awards" // 头部竞猜排名列表(所有中奖用户数)

    const val VIP_INDIANA_LIST = "business/ops/treasure/v1/goods" // 商品列表(竞猜中的和竞猜已结束)
    const val VIP_INTEGRAL_TREASURE_GOODS_DETAILS = "business/ops/treasure/v1/goods/{goodsId}" // 商品详情(参与竞猜的用户列表)

    /**
     * Same path as VIP_INTEGRAL_TREASURE_RECORD_LIST.
     */
    const val VIP_INTEGRAL_TREASURE_GOODS_BETTING = "business/ops/treasure/v1/records" // 商品投注


}
