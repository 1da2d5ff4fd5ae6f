package cn.welverex.lzm.connector.address.bean

import java.io.Serializable

/**
 * 用户的收货/住址信息。buildingId 为 0 表示园区外的手填地址（此时 floorId 为 0、doorplateId 为 "0"）。
 */
data class AddressInfo(
    var address: String? = null,
    var userName: String? = null,
    var userTel: String? = null,
    var buildingId: Int = 0,
    var floorId: Int = 0,
    var doorplateId: String? = null
) : Serializable
