package cn.welverex.lzm.user.data.bean

/**
 * 访客邀请可选的数据：is_blank 为 1 时可以邀请，causes 为来访事由，floors 为可选楼层
 */
data class VisitorInviteEntity(
    var is_blank: Int = 0,
    var causes: List<String>? = null,
    var floors: List<VisitorInviteFloorInfo>? = null
)
