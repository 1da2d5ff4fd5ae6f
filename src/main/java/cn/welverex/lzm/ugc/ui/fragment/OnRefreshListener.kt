/*
 * Callback contract with one method that signals a refresh.
 */
package cn.welverex.lzm.ugc.ui.fragment

interface OnRefreshListener {
    fun onRefresh()
}
