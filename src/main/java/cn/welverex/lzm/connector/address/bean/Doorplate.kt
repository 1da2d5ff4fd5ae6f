package cn.welverex.lzm.connector.address.bean

import java.io.Serializable

/**
 * 门牌（选择地址的第三级）
 */
data class Doorplate(
    val doorplateId: Int,
    val doorplateName: String
) : Serializable
