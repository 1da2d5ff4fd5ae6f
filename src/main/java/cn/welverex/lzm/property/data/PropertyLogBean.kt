package cn.welverex.lzm.property.data

/**
 * One handling log of a repair/help/complaint record.
 */
data class PropertyLogBean(
    val createdAt: Long,
    val logDesc: String?,
    val feedback: String?,
    val image: String?
)
