package cn.welverex.lzm.property.data

/**
 * A row of my repair/help/complaint records (type 1 help, 2 repair, 3 complaint or suggestion).
 */
data class PropertyItemBean(
    val serviceId: Int,
    val type: Int,
    val status: Int,
    val content: String?,
    val createdAt: Long,
    val firstImage: String?
)
