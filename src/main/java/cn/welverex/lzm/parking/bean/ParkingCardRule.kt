/*
 * Plain rule record with mutable fields; isSelected starts false, so a new rule is unpicked.
 */
package cn.welverex.lzm.parking.bean

import java.io.Serializable

/**
 * 月卡充值规则：[ruleMoney] 以分计，[monthNum] 为充值月数，[endTime] 为按此规则充值后的到期时间戳。
 */
class ParkingCardRule : Serializable {
    var ruleId: Int = 0
    var ruleName: String? = null
    var ruleMoney: Int = 0
    var monthNum: Int = 0
    var endTime: Long = 0
    var isSelected: Boolean = false
}
