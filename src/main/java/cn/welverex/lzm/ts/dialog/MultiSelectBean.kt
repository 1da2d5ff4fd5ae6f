/*
 * One option's label and its mutable selected flag, which defaults to false.
 */
package cn.welverex.lzm.ts.dialog

internal data class MultiSelectBean constructor(
    val name: String,
    var select: Boolean = false
)
