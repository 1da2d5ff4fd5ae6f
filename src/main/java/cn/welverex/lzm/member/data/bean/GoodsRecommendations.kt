/*
 * Wraps a list of points goods, which is empty when none is given.
 */
package cn.welverex.lzm.member.data.bean

data class GoodsRecommendations(
    val list: List<IntegralGoodsEntity> = listOf()
)
