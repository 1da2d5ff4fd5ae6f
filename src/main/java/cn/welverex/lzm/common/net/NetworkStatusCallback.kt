/*
 * Registers one ConnectivityManager callback and forwards its events to registered observers. No
 * events arrive until init has registered that callback. For an available network the transport is
 * classified on the callback's thread, then every observer is called through one shared
 * main-thread Handler. A lost network posts a disconnect the same way. The observer list is
 * copy-on-write, so observers can register or unregister during a dispatch without disturbing it.
 */
package cn.welverex.lzm.common.net

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper

import java.util.concurrent.CopyOnWriteArrayList

/**
 * 监听网络连接，通知 [NetStateChangeObserver]
 */
object NetworkStatusCallback {

    private val observers = CopyOnWriteArrayList<NetStateChangeObserver>()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @Volatile
    private var connectivityManager: ConnectivityManager? = null

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val type = networkType(network)
            mainHandler.post { observers.forEach { it.onNetConnected(type) } }
        }

        override fun onLost(network: Network) {
            mainHandler.post { observers.forEach { it.onNetDisconnected() } }
        }
    }

    /**
     * Registers once; later calls do nothing.
     */
    @Synchronized
    fun init(app: Application) {
        if (connectivityManager != null) return
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        // The manager is stored before registering so that networkType can query capabilities as
        // soon as callbacks fire.
        connectivityManager = cm
        try {
            // From API 24 only the system default network is followed. Older versions get
            // callbacks for every network matching a default request, so losing any one of them
            // reports a disconnect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cm.registerDefaultNetworkCallback(callback)
            } else {
                cm.registerNetworkCallback(NetworkRequest.Builder().build(), callback)
            }
        } catch (e: Exception) {
            // Cleared so that a later init call can try again.
            connectivityManager = null
            e.printStackTrace()
        }
    }

    fun registerObserver(observer: NetStateChangeObserver) {
        // Skips an observer that is already in the list.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun unRegisterObserver(observer: NetStateChangeObserver) {
        observers.remove(observer)
    }

    private fun networkType(network: Network): NetworkType {
        val capabilities = try {
            connectivityManager?.getNetworkCapabilities(network)
        } catch (e: Exception) {
            null
        }
        // Wi-Fi is checked before cellular, so a network reporting both transports counts as WIFI.
        // Missing capabilities give OTHER.
        return when {
            capabilities == null -> NetworkType.OTHER
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }
}
