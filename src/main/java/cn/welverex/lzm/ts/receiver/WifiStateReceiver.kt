/*
 * Logs Wi-Fi broadcasts and does nothing else: Wi-Fi state changes are logged with their state
 * code, and any other delivered action is logged by name.
 */
package cn.welverex.lzm.ts.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.util.Log

/**
 * Wi-Fi 状态广播：ConnectWifiActivity 显示期间注册，记录 Wi-Fi 开关和网络连接的变化。
 * 页面本身在 onResume 时重新检查连接。
 */
class WifiStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                // An intent without the state extra logs WIFI_STATE_UNKNOWN.
                val state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                Log.d(TAG, "wifi state: $state")
            }
            else -> Log.d(TAG, "network changed: ${intent.action}")
        }
    }

    companion object {
        private const val TAG = "WifiStateReceiver"
    }
}
