package cn.welverex.lzm.connector.address.bean

import java.io.Serializable

/**
 * 楼栋，含其楼层（选择地址的第一级）
 */
data class BuildingInfo(
    val buildingId: Int,
    val buildingName: String?,
    val floors: List<AddressFloorInfo>? = null
) : Serializable
