package cn.welverex.lzm.pservice.data.dto

/**
 * 服务资讯详情; 评论与点赞以 jumpId 为文章 id
 */
class ServiceNewsDetailEntity {
    var jumpId: Int = 0
    var title: String? = null
    var content: String? = null
    var publishTime: Long = 0
    var coverImg: String? = null
    /** 0 未赞 1 已赞 */
    var isLike: Int = 0
    var likeNum: Int = 0
    var commentNum: Int = 0
}
