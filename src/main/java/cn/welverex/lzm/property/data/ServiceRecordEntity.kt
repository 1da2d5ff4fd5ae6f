package cn.welverex.lzm.property.data

/**
 * A row of my property service records.
 */
data class ServiceRecordEntity(
    val serviceId: Int,
    val serviceName: String?,
    val nodeDes: String?,
    val content: String?,
    val createdAt: Long,
    val image: String?
)
