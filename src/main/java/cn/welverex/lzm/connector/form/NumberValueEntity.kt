/*
 * Bounds and number kind parsed from a pure-number field's JSON configuration.
 */
package cn.welverex.lzm.connector.form

data class NumberValueEntity(
    val maxValue: Number,
    var minValue: Number,
    val numberType: Int
)
