/*
 * Parking card entry whose fields all have defaults, so it can be built without arguments.
 */
package cn.welverex.lzm.parking.bean

data class ParkingCardListInfo(
    val carPlate: String = "",
    val cardId: Int = 0,
    val endTime: Long = 0,
    val startTime: Long = 0,
    val applicationId: Int = 0
)
