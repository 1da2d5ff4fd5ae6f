package cn.welverex.lzm.common.data.bean

/**
 * 订单列表的分类
 *
 * @param title 标签名
 * @param status 查询的订单状态，多个用逗号分隔，null 为全部
 */
class OrderStatus(val title: String, status: String?) {
    /**
     * 查询的订单状态，全部时为 ""
     */
    val strStatus: String = status ?: ""
}
