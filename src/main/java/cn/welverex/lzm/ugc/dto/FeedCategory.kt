package cn.welverex.lzm.ugc.dto

/**
 * 动态flow分类
 */
data class FeedCategory(
    var categoryId: Int,
    var categoryName: String,
    var coverImg: String,
    var image: String,
    var viewNum: Int,
    var subjectType: Int,
    var contentType: Int,
    var isMount: Int,
    var articleNum: Int
)
