/*
 * Mutable record of one parking payment that is Serializable so it can be passed whole. Numbers
 * start at zero and strings at null.
 */
package cn.welverex.lzm.parking.bean

import java.io.Serializable

class ParkingPayHistory:Serializable{
    var carPlate: String? = null
    var orderSn: String? = null
    var parkingTime = 0
    var payAmount = 0
    var monthNum = 0
    var type = 0
    var startTime: Long = 0
    var endTime: Long = 0
    var payTime: Long = 0
    var payType: String? = null
    var produceTime: Long = 0
}
