/*
 * Callback pair for a connection gained, with its type, and a connection lost.
 */
package cn.welverex.lzm.common.net

/**
 * 网络状态变化的观察者，回调在主线程
 */
interface NetStateChangeObserver {
    fun onNetConnected(networkType: NetworkType)

    fun onNetDisconnected()
}
