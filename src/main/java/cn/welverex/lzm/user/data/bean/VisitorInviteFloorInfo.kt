/*
 * A floor a visitor may be invited to; fullName builds its display label from the building and
 * floor fields.
 */
package cn.welverex.lzm.user.data.bean

/**
 * 访客可到访的楼层
 */
class VisitorInviteFloorInfo {
    var floorId: Int = 0
    var buildingName: String = ""
    var floorName: String? = null
    /**
     * 实际楼层号
     */
    var actualFloorNo: Int = 0

    /**
     * 楼栋加楼层，如 "A栋 12层"
     */
    fun fullName(): String {
        // A null or empty floorName falls back to the number, e.g. actualFloorNo 12 gives "12层".
        val floor = if (floorName.isNullOrEmpty()) "${actualFloorNo}层" else floorName
        // With an empty building name only the floor text is returned; otherwise both are joined
        // by one space, e.g. "A栋 12层".
        return if (buildingName.isEmpty()) floor ?: "" else "$buildingName $floor"
    }
}
