/*
 * Holds a note tied to a phone number and its save time.
 */
package cn.welverex.lzm.ec.data.bean

class FoodRemarkEntity(
    val phone: String,
    val note: String,
    var saveTime: Long
) {

    var id: Long = 0

}
