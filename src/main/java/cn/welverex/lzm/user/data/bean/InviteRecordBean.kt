package cn.welverex.lzm.user.data.bean

/**
 * 访客邀请记录
 */
data class InviteRecordBean(
    var invitationId: Int? = null,
    var name: String? = null,
    var phone: String? = null,
    /**
     * 来访事由
     */
    var reason: String? = null,
    var arriveTime: Long? = null
)
