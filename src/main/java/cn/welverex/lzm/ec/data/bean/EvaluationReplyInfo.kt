/*
 * Carries one reply to a review, linked by commentId, with the replier's label, text and image.
 */
package cn.welverex.lzm.ec.data.bean

data class EvaluationReplyInfo(
    val commentId: Int = 0,
    val labelAvatar: String?,
    val labelName: String?,
    val replyContent: String?,
    val replyId: Int = 0,
    val replyImage: String?,
    val replyNickname: String?,// 回复者昵称
    val replyUserId: Int = 0
)
