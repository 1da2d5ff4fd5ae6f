/*
 * Lets the user connect to or disconnect from a Wi-Fi network whose SSID contains wifiName, using
 * WifiSDK. On each resume, checkIsConnected reads the current SSID and, when it matches, asks TsVm
 * for a test request; a non-empty reply marks the network as usable. connected and disconnected
 * then switch the labels and the isConnected flag. Tapping tvConnect runs connectWifi, which logs
 * out when isConnected is set and otherwise registers the phone. The register reply reaches
 * onResult, which logs in with the returned password.
 */
package cn.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.eshore.wifisdk.WifiSDK
import cn.eshore.wifisdk.WifiSDKResultListener
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.receiver.WifiStateReceiver
import cn.welverex.lzm.ts.ui.vm.TsVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 *  @描述：    Wifi连接
 */
@Route(path = "/ts/ConnectWifiActivity")
class ConnectWifiActivity : BaseActivity(), WifiSDKResultListener {
    /**
     * The layout must be set before initViews looks up views, and tsVm must be assigned before
     * checkIsConnected reads it, because it is lateinit.
     */
    override fun setup() {
        setContentView(R.layout.activity_connect_wifi)
        tsVm = ViewModelProviders.of(this).get(TsVm::class.java)
        initViews()
    }

    /**
     * appKey and appSecret are passed only to the WifiSDK constructor in initViews.
     */
    private val appKey = "YOUR_APP_KEY"
    private val appSecret = "YOUR_APP_SECRET"
    /**
     * checkIsConnected and connectWifi both match this as a substring of the SSID.
     */
    private val wifiName = "CES-UFine"
    /**
     * Read from SpAccessor in initViews and passed as the account to register, login and logout;
     * it can stay null.
     */
    private var phone: String? = null
    /**
     * Filled from the register reply's password field and used only for the login that follows.
     */
    private var password: String? = null
    private var wifiSDK: WifiSDK? = null
    private lateinit var tsVm: TsVm
    /**
     * Set only by connected and disconnected; connectWifi uses it to choose between logout and
     * registration.
     */
    private var isConnected: Boolean = false
    /**
     * Created for each connection test and closed by the observer when the test reply arrives,
     * whatever that reply is.
     */
    private var loadingDialog: LoadingDialog? = null
    private var wifiStateReceiver: WifiStateReceiver? = null

    /**
     * Builds the top bar by hand: a bold single-line title capped at half the screen width, a back
     * button that finishes the activity, and an empty right text that stays hidden. It then
     * registers the Wi-Fi receiver, loads the phone number and creates the SDK client.
     */
    protected fun initViews() {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.title_bar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.activity_connect_wifi)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Status bar colouring is wrapped so that a failure here only prints a trace and the rest
        // of the setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        // Registered for connectivity and Wi-Fi state broadcasts. onDestroy unregisters it, so the
        // two calls must stay paired.
        wifiStateReceiver = WifiStateReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")
        filter.addAction("android.net.wifi.STATE_CHANGE")
        registerReceiver(wifiStateReceiver, filter)

        phone = SpAccessor.getUserPhone()
        // Built once here. connectWifi and onResult dereference it with !!, so they rely on
        // initViews having run first.
        wifiSDK = WifiSDK(this, appKey, appSecret)
        findViewById<TextView>(R.id.tvConnect).setOnClickListener { connectWifi() }
    }

    override fun onResume() {
        super.onResume()
        // Rechecks on every resume, so returning from the system Wi-Fi settings screen refreshes
        // the labels.
        checkIsConnected()
    }

    /**
     * When ACCESS_FINE_LOCATION is granted through EasyPermissions, this annotation lets the
     * library call the method again with the same request code.
     */
    @AfterPermissionGranted(REQ_PERMISSION)
    private fun checkIsConnected() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is requested only on Android P or later. Below P the check proceeds even
        // without the permission; for example, on API 27 without it, the else branch runs.
        if (!EasyPermissions.hasPermissions(this, *perms) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            EasyPermissions.requestPermissions(this, getString(R.string.need_gps_get_wifi), REQ_PERMISSION, *perms)
        } else {
            val connectedWifiNm = connectWifiSsid
            Log.d(TAG, "connectedWifiNm :$connectedWifiNm")
            // Uses contains rather than equals because connectionInfo.ssid usually comes back
            // quoted, so "\"CES-UFine\"" still matches.
            if (!TextUtils.isEmpty(connectedWifiNm) && connectedWifiNm!!.contains(wifiName)) {
                loadingDialog = LoadingDialog(this, ResUtil.str(R.string.checking_wifi_connected))
                tsVm.testWifi().observe(this, Observer { c ->
                    loadingDialog?.close()
                    //如果返回的百度ulr对应的string不为空，则表示已经绕过第三方认证，说明wifi已经连接
                    val isWifiConnected = !TextUtils.isEmpty(c)
                    if (isWifiConnected) {
                        connected()
                    } else {
                        disconnected()
                    }
                })
            } else {
                // An empty SSID or any other network counts as disconnected, and no network test
                // is made.
                disconnected()
            }
        }
    }

    /**
     * Acts as a toggle keyed on isConnected. When connected, it logs the phone out and reports the
     * result; otherwise it checks the current SSID and starts registration.
     */
    protected fun connectWifi() {
        if (isConnected) {
            wifiSDK!!.logout(phone, object : WifiSDKResultListener {
                override fun onResult(success: Boolean, result: String?) {
                    try {
                        // A null or non-JSON result throws and lands in the catch. That path, and
                        // any code other than "0", ends in disconnectFailed.
                        val jsonObject = JSONObject(result)
                        val code = jsonObject.getString("code")
                        when (code) {
                            "0" -> {
                                TipManager.showDialog(
                                        this@ConnectWifiActivity,
                                        ResUtil.str(R.string.dialog_tip_title),
                                        ResUtil.str(R.string.disconnect_success)
                                )
                                disconnected()
                            }
                            else -> disconnectFailed()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        disconnectFailed()
                    }
                }
            })
        } else {
            // A null SSID counts as not matching, because the safe call yields null and null !=
            // true.
            if (connectWifiSsid?.contains(wifiName) != true) {
                // The first listener opens the system Wi-Fi settings screen; the second closes
                // this screen.
                TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title),
                        ResUtil.str(R.string.connect_wifi_in_settings), DialogInterface.OnClickListener { dialog, which ->
                    //跳转系统设置
                    val intent = Intent("android.settings.WIFI_SETTINGS")
                    startActivity(intent)
                }, DialogInterface.OnClickListener { dialog, which ->
                    finish()
                })
            }
            // This runs after the settings dialog is shown, whether or not the SSID matched. The
            // register reply is delivered to this activity's onResult, which continues with login.
            wifiSDK!!.register(phone, "", "0", this)
        }
    }

    /**
     * The isFinishing guard keeps SDK or LiveData callbacks that arrive during teardown from
     * touching views.
     */
    private fun connected() {
        if (isFinishing) {
            return
        }
        findViewById<TextView>(R.id.tvTip).setText(R.string.disconnect_wifi)
        findViewById<TextView>(R.id.tvConnect).setText(R.string.one_key_disconnect)
        isConnected = true
    }

    private fun disconnected() {
        if (isFinishing) {
            return
        }
        findViewById<TextView>(R.id.tvTip).setText(R.string.current_not_connect_wifi)
        findViewById<TextView>(R.id.tvConnect).setText(R.string.one_key_connect)
        isConnected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(wifiStateReceiver)
    }

    /**
     * Receives the register result started in connectWifi. A result with success false is ignored
     * here. A successful result carries JSON whose code and password drive the login step.
     */
    override fun onResult(success: Boolean, result: String) {
        if (success) {
            try {
                val jsonObject = JSONObject(result)
                // Only code "0" proceeds. The password field must then be present; otherwise
                // getString throws JSONException, which the outer catch handles without showing a
                // dialog.
                if (jsonObject.getString("code") == "0") {
                    password = jsonObject.getString("password")
                    wifiSDK!!.login(phone, password, "0", object : WifiSDKResultListener {
                        override fun onResult(success: Boolean, result: String?) {
                            try {
                                // Every code except "0", and any parse failure, ends in
                                // connectFailed.
                                val code = JSONObject(result).getString("code")
                                when (code) {
                                    "0" -> {
                                        //登陆成功
                                        connected()
                                    }
                                    "13002000", "13014000" -> {
                                        connectFailed()
                                    }
                                    else -> connectFailed()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                connectFailed()
                            }
                        }
                    })
                } else {
                    connectFailed()
                }
            } catch (e: JSONException) {
                // A malformed register reply only prints a trace; no dialog is shown and the
                // labels stay as they were.
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows a failure dialog unless the activity is finishing. It does not change isConnected or
     * the labels.
     */
    private fun connectFailed() {
        if (isFinishing) {
            return
        }
        TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title),
                ResUtil.str(R.string.connect_wifi_failed))
    }

    /**
     * Unlike connectFailed, this has no isFinishing check.
     */
    private fun disconnectFailed() {
        TipManager.showDialog(this,
                ResUtil.str(R.string.dialog_tip_title),
                ResUtil.str(R.string.disconnect_wifi_failed))
    }

    /**
     * 当前app连接的wifi的名称,获取不到则返回空
     *
     * @return
     */
    val connectWifiSsid: String?
        get() {
            // WifiManager reports "<unknown ssid>" when the SSID cannot be read, for example
            // without location permission. In that case, or when the SSID is empty, it falls back
            // to getWifiName.
            val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val connectionInfo = wifi.connectionInfo
            if (connectionInfo != null) {
                if (!TextUtils.isEmpty(connectionInfo.ssid)
                        && connectionInfo.ssid != "<unknown ssid>") {
                    return connectionInfo.ssid
                } else {
                    return getWifiName()
                }
            }
            // Null is returned only when WifiManager has no connection info.
            return null
        }

    /**
     * Reads extraInfo of the Wi-Fi network from ConnectivityManager and strips one leading and one
     * trailing double quote. For example, "\"CES-UFine\"" becomes CES-UFine, while a null or empty
     * value is returned unchanged. The local wifiName shadows the field of the same name.
     */
    fun getWifiName(): String? {
        var wifiName: String? = null
        val cManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        if (networkInfo != null) {
            wifiName = networkInfo.extraInfo
            if (!TextUtils.isEmpty(wifiName)) {
                if (wifiName!!.startsWith("\"")) {
                    wifiName = wifiName.substring(1)
                }
                if (wifiName.endsWith("\"")) {
                    wifiName = wifiName.substring(0, wifiName.length - 1)
                }
            }
        }
        return wifiName
    }

    companion object {
        private val TAG = ConnectWifiActivity::class.java.simpleName
        private const val REQ_PERMISSION = 0x11 //定位权限获取
    }
}
