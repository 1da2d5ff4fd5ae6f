/*
 * Supplies the label string by which the decoration groups list items.
 */
package cn.welverex.lzm.ec.adapter

interface TypeLabelField {
    fun getLabelField(): String
}
