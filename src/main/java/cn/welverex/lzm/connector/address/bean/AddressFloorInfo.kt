package cn.welverex.lzm.connector.address.bean

import java.io.Serializable

/**
 * 楼层，含其门牌（选择地址的第二级）
 */
data class AddressFloorInfo(
    val floorId: Int,
    val floorName: String,
    val doorplates: List<Doorplate>? = null
) : Serializable
