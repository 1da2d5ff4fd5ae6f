/*
 * Holds one comment with its author details, like state and replies. Numeric fields default to
 * zero, while text fields and the reply list default to null.
 */
package cn.welverex.lzm.ugc.data.dto

/**
 * 动态的一条评论, 带回复
 */
class CommentEntity {
    var commentId: Int = 0
    var commentTime: Long = 0
    var content: String? = null
    var headerImg: String? = null
    var image: String? = null
    var labelAvatar: String? = null
    var labelName: String? = null
    var membershipLevel: String? = null
    var nickname: String? = null
    var phone: String? = null
    var replies: MutableList<ReplyEntity>? = null
    var replyNum: Int = 0
    var userId: Int = 0
    /** 0 未赞 1 已赞 */
    var isLiked: Int = 0
    var likeNum: Int = 0
    /** 1: 官方/大咖标签评论 */
    var isLabel: Int = 0

    /**
     * Only an isLabel value of 1 counts; 0 and any other value give false.
     */
    fun official(): Boolean = isLabel == 1
}
