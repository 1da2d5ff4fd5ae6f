/*
 * Summary of one release application with timestamps, goods items and an integer status code.
 */
package cn.welverex.lzm.property.data.release

data class ReleaseRecordEntity(
    val applicationId: Int,
    val createdAt: Long,
    val updatedAt: Long,
    val expectRemoveTime: Long,
    val itemDetails: List<GoodsInfoInputEntity>,
    val status: Int
)
