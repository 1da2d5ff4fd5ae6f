package cn.welverex.lzm.parking.util

/**
 * 车牌号增加空格
 */
fun String?.plateWithSpace(): String {
    val buffer = StringBuffer(this ?: "")
    // Null becomes empty, and length 3 or less is returned unchanged. "AB1234" becomes "AB 1234".
    if (buffer.length > 3) {
        buffer.insert(2, " ")
    }
    return buffer.toString()
}

/**
 * Function form of [plateWithSpace], as in `plateWithSpace(plate)`.
 */
@JvmName("plateWithSpaceOf")
fun plateWithSpace(plate: String?): String = plate.plateWithSpace()
