/*
 * Holds one evaluation tag's id, name, type and usage values.
 */
package cn.welverex.lzm.ec.data.bean

data class EvaluationTagInfo(
    val tagId: Int = 0,
    val tagName: String = "",
    val tagType: Double = 0.0,
    val tagUsage: Double = 0.0
)
