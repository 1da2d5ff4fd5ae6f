/*
 * Immutable holder for one submitted field; only value may be null.
 */
package cn.welverex.lzm.ts.bean

data class FiledSubmitEntity(
    val fieldElementCode: Int,
    val fieldElementId: Int,
    val fieldName: String,
    val valueId: Int,
    val value: String?
)
