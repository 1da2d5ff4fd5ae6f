/*
 * Holds one reply as mutable fields; its strings default to empty so views can show them without
 * null checks, and its Int flags default to 0.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * 评论下的一条回复
 */
class ReplyEntity {
    var replyId: Int = 0
    var content: String = ""
    var createdAt: Long = 0
    /** 0 未赞 1 已赞 */
    var isLiked: Int = 0
    var likeNum: Int = 0
    var membershipLevel: String = ""
    var phone: String = ""
    var replyAvatar: String = ""
    var replyNickname: String = ""
    var targetNickname: String = ""
    /** 1: 回复的是另一条回复 */
    var hasParent: Int = 0
    /** 1: 被回复的人带官方标签 */
    var isParentLabel: Int = 0
    var labelAvatar: String = ""
    var labelName: String = ""
}
