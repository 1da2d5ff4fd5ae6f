/*
 * Lets TimeChangeObserver instances be added and later removed, in matching register and
 * unRegister pairs.
 */
package cn.welverex.lzm.member.adapter.indiana

interface TimeChangeRegister {
    fun register(observer: TimeChangeObserver)

    fun unRegister(observer: TimeChangeObserver)
}
