package cn.welverex.lzm.ec.data.bean

/**
 * 生活美食tab首页数据聚合类
 */

data class FoodIndexAggregation(
    val fineFoodRecommendGroups: List<IndexGroup>?,
    val fineFoodTemporaryGroup: IndexGroup?,
    val fineFoodTopGroups: List<IndexGroup>?
)
