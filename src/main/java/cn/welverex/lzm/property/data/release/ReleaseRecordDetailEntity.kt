/*
 * Holds the full detail of one release application, including goods items, nodes and a status
 * code; Java serialization fails unless the nested entity types are also serializable.
 */
package cn.welverex.lzm.property.data.release

import java.io.Serializable

data class ReleaseRecordDetailEntity(
    val applicationId: Int,

    val companyName: String,
    val contact: String,

    val doorplateName: String,
    val expectRemoveTime: Long,
    val idCard: String,
    val image: String,
    val itemDetails: List<GoodsInfoInputEntity>,
    val nodes: List<ReleaseNodeEntity>,
    val qrCode: String,
    val status: Int,
    val transporter: String,

    val propertyContact: String
) : Serializable
