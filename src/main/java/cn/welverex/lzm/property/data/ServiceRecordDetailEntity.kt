package cn.welverex.lzm.property.data

/**
 * A property service record with its handling nodes and submitted fields; canScored == 1 allows rating.
 */
data class ServiceRecordDetailEntity(
    val serviceName: String?,
    val serviceCategory: String?,
    val nodeDes: String?,
    val nodes: List<DealWithNodeEntity>,
    val details: List<KeyValueEntity>,
    val image: String,
    val canScored: Int
)
