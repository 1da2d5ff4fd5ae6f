/*
 * Plain card record; cardId and endDate default to 0 and strings to null until filled.
 */
package cn.welverex.lzm.parking.bean

import java.io.Serializable

/**
 * 车牌的月卡信息（月卡充值、续费时查询）：有效期起止为 "yyyy-MM-dd HH:mm:ss" 字符串，[endDate] 为到期时间戳。
 */
class ParkingCardInfo : Serializable {
    var cardId: Int = 0
    var carPlate: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var endDate: Long = 0
}
