/*
 * Callback interface receiving the newly selected item as an integer.
 */
package cn.welverex.lzm.ugc.view

interface OnSelectedItemChanged {
    fun selectedItem(item: Int)
}
