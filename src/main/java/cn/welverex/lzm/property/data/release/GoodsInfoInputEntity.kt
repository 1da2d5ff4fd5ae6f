package cn.welverex.lzm.property.data.release

import java.io.Serializable

/**
 * 输入物品信息
 */
class GoodsInfoInputEntity(
    //物品名称
    var itemName: String,
    //物品规格
    var itemSpec: String,
) : Serializable
