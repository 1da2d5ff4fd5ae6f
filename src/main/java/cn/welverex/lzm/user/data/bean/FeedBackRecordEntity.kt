package cn.welverex.lzm.user.data.bean

/**
 * 意见反馈记录；anim 为 true 时列表中高亮这一条
 */
data class FeedBackRecordEntity(
    var feedbackId: Int = 0,
    var content: String? = null,
    /**
     * 图片地址，多张以逗号分隔
     */
    var image: String? = null,
    var createdAt: Long = 0,
    /**
     * 回复内容，未回复时为空
     */
    var reply: String? = null,
    var replyTime: Long = 0,
    var anim: Boolean = false
)
