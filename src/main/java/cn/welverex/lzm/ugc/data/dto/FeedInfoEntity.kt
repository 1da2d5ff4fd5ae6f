/*
 * Holds one news item's detail from UGCService.getNewsDetail; counts default to zero, texts to
 * null.
 */
package cn.welverex.lzm.ugc.data.dto

/**
 * 资讯详情
 */
class FeedInfoEntity {
    var title: String? = null
    var content: String? = null
    var coverImg: String? = null
    var publishTime: Long = 0
    var viewNum: Int = 0
    var likeNum: Int = 0
    var commentNum: Int = 0
    /** 0 未赞 1 已赞 */
    var liked: Int = 0
}
