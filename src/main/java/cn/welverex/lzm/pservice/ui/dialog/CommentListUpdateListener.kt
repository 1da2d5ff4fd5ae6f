/*
 * Callback contract with one method, onRefresh, called to ask for a refresh.
 */
package cn.welverex.lzm.pservice.ui.dialog

interface CommentListUpdateListener {
    fun onRefresh()

}
