/*
 * Models one row of the invoice record list, labelled by its creation date.
 */
package cn.welverex.lzm.parking.bean

import cn.welverex.lzm.parking.adapter.DateLabelField

data class InvoiceRecordListItemEntity(
    val id:Int,
    val orderSn:String,
    val createdAt:Long,
    val status:Int, //状态 1 已开票，2 已冲红
    val amount:Int
):DateLabelField{
    /**
     * A new lazy is built on every get, so the date is formatted on each access.
     */
    override val labelField: String get() = lazy{formatDateYMD(createdAt)}.value

}
