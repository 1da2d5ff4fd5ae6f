/*
 * Receives the outcome of a three-level address pick in a single call, with one argument per level
 * from building down to doorplate.
 */
package cn.welverex.lzm.connector.address.service

import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate

/**
 * 选择楼栋/楼层/门牌的结果，未选到的级别为空
 */
interface AddressSelectedListener {
    fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?)
}
