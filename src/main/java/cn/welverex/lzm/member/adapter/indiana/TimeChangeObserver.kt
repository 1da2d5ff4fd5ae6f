/*
 * Single-method callback, change(), that objects implement to be added to a TimeChangeRegister.
 */
package cn.welverex.lzm.member.adapter.indiana

interface TimeChangeObserver {
    fun change()
}
