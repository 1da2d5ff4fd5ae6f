/*
 * Turns a record's status code into its label, with an empty string for unknown codes.
 */
@file:JvmName("InvoiceRecordListItemEntityKt")

package cn.welverex.lzm.parking.bean

fun InvoiceRecordListItemEntity.getStatusStr(): String {
    return when (status) {
        1 -> "已开票"
        2 -> "已冲红"
        else -> ""
    }
}
