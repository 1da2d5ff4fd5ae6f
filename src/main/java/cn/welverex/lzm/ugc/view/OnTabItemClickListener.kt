/*
 * Callback interface whose single method receives a position to scroll to.
 */
package cn.welverex.lzm.ugc.view

interface OnTabItemClickListener {
    fun onShouldScroll(position: Int)
}
