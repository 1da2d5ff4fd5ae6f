/*
 * Holds one service's detail record as immutable values, with the value equality, copy and
 * toString that Kotlin data classes provide.
 */
package cn.welverex.lzm.pservice.data.dto

/**
 * Only detailContent, locationImage and phone accept null; every other property must be given a
 * non-null value when constructed.
 */
data class PeripheralServiceDetailEntity(
    val businessTime: String,
    val city: String,
    val classificationId: Int,
    val classificationName: String,
    val county: String,
    val createdAt: Long,
    val detailContent: String?,
    val detailedAddress: String,
    val locationImage: String?,
    val locationName: String,
    val paternalClassificationId: Int,
    val phone: String?,
    val province: String,
    val rootClassificationName: String,
    val serviceId: Int,
    val statusName: String
)
