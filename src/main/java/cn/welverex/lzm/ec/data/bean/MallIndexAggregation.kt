/*
 * Pairs two nullable IndexGroup lists: top groups and recommended groups.
 */
package cn.welverex.lzm.ec.data.bean

data class MallIndexAggregation(
    val mallTopGroups: List<IndexGroup>?,
    val mallRecommendGroups: List<IndexGroup>?
)
