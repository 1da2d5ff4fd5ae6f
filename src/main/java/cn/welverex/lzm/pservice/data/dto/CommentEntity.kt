/*
 * Holds one comment, its first replies and the article it belongs to as mutable fields; nickname
 * and images default to empty rather than null.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 资讯文章的一条评论, 带前几条回复
 */
class CommentEntity {
    var commentId: Int = 0
    var content: String? = null
    var commentTime: Long = 0
    var createdAt: Long = 0
    var avatar: String? = null
    var headerImg: String? = null
    var nickname: String = ""
    var phone: String? = null
    /** 逗号分隔的图片地址 */
    var images: String = ""
    /** 0 未赞 1 已赞 */
    var isLiked: Int = 0
    var likeNum: Int = 0
    var membershipLevel: String? = null
    /**
     * Starts as an empty mutable list, so replies can be appended without a null check.
     */
    var replies: MutableList<ReplyEntity> = mutableListOf()
    var replyNum: Int = 0
    /** 评论所在资讯的标题、封面与跳转 */
    var title: String? = null
    var coverImg: String? = null
    var jumpType: Int = 0
    var jumpId: Int = 0
    /** 只带了评论 id, 打开回复弹窗时要先请求评论详情 */
    var isNeedRequest: Boolean = false
}
