/*
 * Runs a QR scanner screen: once camera permission is held, ZXingView decodes codes and reports
 * each result to onScanQRCodeSuccess, which either hands the raw text back to the caller or routes
 * it through parseUrl. Codes with the app's own prefix carry a key that ScanVm resolves on the
 * server. The resolved ScanEntity then either triggers a navigation through jump or shows an
 * invalid-scan dialog. Web links open a web view, and anything else goes to ScanInvalidActivity. A
 * "jumpControl" result can be saved through SpAccessor and shown again as a tappable banner the
 * next time this screen opens.
 */
package cn.welverex.lzm.connector.qrCode

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Vibrator
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.common.ui.vm.ScanVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.isHttpStart
import cn.welverex.lzm.common.util.cancelToast
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.route.RouterJumpUtil

import com.alibaba.android.arouter.facade.annotation.Route

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 扫描二维码的界面
 */
@Route(path = "/connector/scan_qr")
class ScanCodeActivity : BaseActivity(), QRCodeView.Delegate, View.OnClickListener {

    companion object {
        /**
         * A code counts as an in-app code only if it starts with this prefix; its key is whatever
         * follows URL_PARAMS.
         */
        private const val URL_HEAD = "lzmqrc"//二维码头
        /**
         * Used as a split separator, so "lzmqrc...params=abc" yields ["lzmqrc...", "abc"] and key
         * "abc". A code with no "params=" (size 1) or with two of them (size 3) is treated as
         * invalid.
         */
        private const val URL_PARAMS = "params="//二维码中hash值的头，之后就是hash了

        private const val REQUEST_CAMERA_PERMISSION_CODE = 1001

        /**
         * Held in the companion object, so every instance shares it and it outlives the activity.
         * requestPermissions resets it to false each time the camera starts.
         */
        private var isLightOn = false

        /**
         * When qrCodeDirectReceiver() is true, the raw decoded text is returned to the caller
         * under QR_RESULT_KEY with RESULT_OK.
         */
        const val QR_REQUEST_CODE = 11
        const val QR_RESULT_KEY = "qr_result_key"

        /**
         * Navigates by route with a request code so the caller receives onActivityResult:
         * RESULT_CANCELED on back, or RESULT_OK in direct mode.
         */
        fun lunchFoResult(activity: Activity, requestCode: Int) {
            ARouterUtil.getARouter().build("/connector/scan_qr").navigation(activity, requestCode)
        }
    }

    private val startUpConfig: StartUpConfig by lazy { StartUpConfig.impl }

    /**
     * 吐司的时间，用于节流的
     */
    private var toastTime = 0L

    /**
     * Assigned in setup; loadScan depends on it being set before any scan result arrives.
     */
    private lateinit var scanVm: ScanVm
    /**
     * Starts as the entity saved in SpAccessor and is replaced by any server result that passes
     * the project check. The banner click jumps with whichever one is current.
     */
    private var currentEntity: ScanEntity? = null


    /**
     * Back never uses the default behaviour; it always reports a cancelled result.
     */
    override fun onBackPressed() {
        sendEndFinishIntent()
    }

    private fun sendEndFinishIntent() {
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Builds the top bar in code: a bold centred title, a white back button, and a hidden right
     * text view. It then wires the scanner, the light button and the saved banner.
     */
    override fun setup() {
        setContentView(R.layout.activity_scan_code)

        val topBar: QMUITopBarLayout = findViewById(R.id.toolBar)
        val tv_title = TextView(this)
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tv_title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tv_title.text = getString(R.string.scan_scan)
        tv_title.visibility = View.VISIBLE
        // The title is limited to half the screen width and one line, ellipsized at the end.
        tv_title.maxWidth = getScreenWidth(this) / 2
        tv_title.ellipsize = TextUtils.TruncateAt.END
        tv_title.maxLines = 1
        tv_title.setTextColor(ContextCompat.getColor(this, R.color.c11))
        topBar.setCenterView(tv_title)

        val back = QMUIAlphaImageButton(this)
        val params = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        back.layoutParams = params
        back.scaleType = ImageView.ScaleType.FIT_XY

        back.setImageResource(R.mipmap.navigation_back_white)
        back.setOnClickListener { sendEndFinishIntent() }
        val padding = dp2px(this, 10)
        back.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(back, cn.welverex.lzm.common.R.id.left_back_icon)

        // Given no text, GONE visibility and an empty click handler, so it takes no space and does
        // nothing here.
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rtParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rtParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rtParams)
        // If making the status bar translucent throws, the error is only printed and setup carries
        // on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent)) // 沉浸式状态栏
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // Re-binds the back button through the wrapper to the same cancel-and-finish action.
        QMUITopBarWrapper(back, tv_title, rightTextView, topBar).resetLeftImageOnClickListener(View.OnClickListener { sendEndFinishIntent() })


        scanVm = ViewModelProviders.of(this).get(ScanVm::class.java)
        findViewById<ZXingView>(R.id.zbarview).setDelegate(this)
        findViewById<ImageView>(R.id.topLight).setOnClickListener(this)
        // Stays hidden until parseUrl starts a server lookup; onScanResult hides it again.
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        // The restored entity is shown only if showJumpName's checks pass, and save stays false so
        // it is not written again.
        currentEntity = SpAccessor.getScanEntity()
        showJumpName(currentEntity)
        findViewById<TextView>(R.id.tvJumpName).setOnClickListener { currentEntity?.let { jump(it) } }
        // Closing the banner also deletes the stored entity, so it will not reappear on the next
        // visit.
        findViewById<ImageView>(R.id.ivCloseJumpName).setOnClickListener {
            findViewById<LinearLayout>(R.id.llJumpName).visibility = View.GONE
            SpAccessor.deleteScanEntity()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, pairing with stopCamera in onStop.
        requestPermissions()
    }

    /**
     * EasyPermissions calls this method again once the camera permission is granted, so the camera
     * starts without another onStart.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION_CODE)
    override fun requestPermissions() {
        val perms = arrayOf<String>(Manifest.permission.CAMERA)

        if (EasyPermissions.hasPermissions(this, *perms)) {
            // Have permission, do the thing!
            findViewById<ZXingView>(R.id.zbarview).startCamera()
            findViewById<ZXingView>(R.id.zbarview).startSpotAndShowRect()
            // The flag and button state are reset to off each time the camera starts.
            isLightOn = false
            findViewById<ImageView>(R.id.topLight).isSelected = false
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.scan_need_camera_permission), REQUEST_CAMERA_PERMISSION_CODE, *perms)
        }

    }

    override fun onStop() {
        // Stopped before super.onStop so the preview is released while the activity is still
        // stopping.
        findViewById<ZXingView>(R.id.zbarview).stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zbarview).onDestroy()// 销毁二维码扫描控件
        super.onDestroy()
        cancelToast()
    }

    private fun vibrate() {
        // If the service is not a Vibrator the method returns silently; otherwise it vibrates for
        // 200 ms.
        val vibrator: Vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
                ?: return
        vibrator.vibrate(200)
    }

    /**
     * Toggles the flashlight from isLightOn and keeps the button's selected state in step with it.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.topLight -> {
                if (!isLightOn) {
                    findViewById<ZXingView>(R.id.zbarview).openFlashlight() // 打开手电筒
                    isLightOn = true
                    findViewById<ImageView>(R.id.topLight).isSelected = true
                } else {
                    findViewById<ZXingView>(R.id.zbarview).closeFlashlight() // 关闭手电筒
                    isLightOn = false
                    findViewById<ImageView>(R.id.topLight).isSelected = false
                }
            }
        }
    }


    /**
     * Blank input returns with no action. An in-app code starts a server lookup, a string for
     * which isHttpStart() holds opens the web view, and anything else opens the invalid screen.
     * Every branch except the lookup finishes this activity.
     */
    private fun parseUrl(url: String) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (url.startsWith(URL_HEAD)) {
            val ss = url.split(URL_PARAMS)
            if (ss.size == 2) {
                val md5Key = ss[1]
                findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
                loadScan(md5Key)
            } else {
                ScanInvalidActivity.lunch(this, url)
                finish()
            }
        } else {
            if (url.isHttpStart()) {
                ARouterUtil.getARouter().build("/web/WebViewActivity")
                        .withSerializable("web_param", WebParam(url, null, true, null, true, true, false, null, 0, null, 6))
                        .navigation(this)
                finish()
            } else {
                ScanInvalidActivity.lunch(this, url)
                finish()
            }
        }
    }

    override fun onScanQRCodeSuccess(result: String) {
        vibrate()

        // In direct mode the text is not parsed at all; the caller gets it verbatim.
        if (startUpConfig.qrCodeDirectReceiver()) {
            val intent = Intent()
            intent.putExtra(QR_RESULT_KEY, result)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            parseUrl(result)
        }
    }

    /**
     * Shows a toast at most once per 3 s while dark. toastTime starts at 0, so the first dark
     * report always toasts. After a toast at 10000 ms, a report at 12000 ms is skipped and one at
     * 13001 ms toasts again.
     */
    fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        if (isDark) {
            val current = System.currentTimeMillis()
            // 吐司节流，3秒内只提示一次
            if (current - toastTime > 3 * 1000) {
                toastTime = current
                toast(this, "环境过暗，请打开闪光灯")
            }
        }
    }

    /**
     * Only a toast is shown; the activity stays open.
     */
    override fun onScanQRCodeOpenCameraError() {
        toast(this, R.string.open_camera_error)
    }

    /**
     * Each call attaches a new observer tied to this activity's lifecycle. Success passes the data
     * on with an empty message, and failure code 50801 shows the server message in a dialog. Any
     * other failure closes the screen silently, and all other states are ignored.
     */
    private fun loadScan(md5Key: String) {

        scanVm.loadScan(md5Key).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onScanResult(true, it.data, "")
                }

                ResourceState.Failure -> {
                    if (it.code == 50801) {
                        onScanResult(false, null, it.message)
                    } else {
                        finish()
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * The result must be non-null and its project must equal the project_name string, or the
     * "wrong project" dialog appears. An unknown bizType opens UpdateRemindActivity without
     * finishing this screen.
     */
    private fun onScanResult(isSuccess: Boolean, entity: ScanEntity?, msg: String?) {
        findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        if (isSuccess) {
            if (entity != null && entity.project == getString(R.string.project_name)) {
                currentEntity = entity
                when (entity.bizType) {
                    "jumpControl" -> {
                        // Saved before jumping, so the banner can offer this entry again later.
                        showJumpName(entity, true)
                        jump(entity)
                    }
                    "jumpDirect" -> {
                        jump(entity)
                    }
                    else -> ARouterUtil.navigation("/scaffold/UpdateRemindActivity")
                }
            } else {
                onInvalidDialog("扫描项目不对")
            }
        } else {
            onInvalidDialog(msg)
        }
    }


    /**
     * Returns without showing anything unless the entity is "jumpControl", retains its entrance
     * and is not past endTime. Only fresh server results pass save=true, which stores the entity
     * as JSON under "scan_entity".
     */
    private fun showJumpName(entity: ScanEntity?, save: Boolean = false) {
        entity ?: return
        if ("jumpControl" != entity.bizType) {
            return
        }
        if (!entity.bizExt.isRetainEntrance) {
            return
        }
        //已过结束时间就不记录也不显示了
        if (System.currentTimeMillis() > entity.bizExt.endTime) {
            return
        }
        if (save) {
            SpAccessor.put("scan_entity", Gson().toJson(entity))
        }
        findViewById<TextView>(R.id.tvJumpName).text = entity.bizTitle
        findViewById<LinearLayout>(R.id.llJumpName).visibility = View.VISIBLE
    }

    /**
     * A "jumpControl" entity with bizExt must be inside its start and end times. Too early only
     * toasts and finishes. Too late also hides the banner and deletes the stored entity. Otherwise
     * the entity's jump fields are copied into a JumpEntity, handed to RouterJumpUtil, and the
     * screen finishes.
     */
    private fun jump(entity: ScanEntity) {
        if (entity.bizExt != null && entity.bizType == "jumpControl") {
            val time = System.currentTimeMillis()
            if (time < entity.bizExt.startTime) {
                toast(this, "未到开始时间")
                finish()
                return
            }
            if (time > entity.bizExt.endTime) {
                toast(this, "二维码已过期")
                findViewById<LinearLayout>(R.id.llJumpName).visibility = View.GONE
                SpAccessor.deleteScanEntity()
                finish()
                return
            }
        }
        val jumpEntity = JumpEntity()
        jumpEntity.jumpCode = entity.jumpType
        jumpEntity.id = entity.jumpId
        jumpEntity.url = entity.infoUrl
        RouterJumpUtil.onJump(this, jumpEntity.jumpCode, jumpEntity)
        finish()
    }

    private fun onInvalidDialog(msg: String?) {
        // The dialog cannot be cancelled, so the only way out is the button, which also finishes
        // the activity.
        val alertDialog = AlertDialog.Builder(this, R.style.my_alert_dialog_style).create()
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        alertDialog.setCancelable(false)
        alertDialog.setTitle("扫描无效")
        alertDialog.setMessage(msg)
        alertDialog.show()
        // AlertDialog creates its buttons only when shown, so the colour is applied after show().
        if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.c1))
        }
    }

    /**
     * Left empty; pointer capture changes are ignored.
     */
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
