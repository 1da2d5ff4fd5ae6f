/*
 * Drives the screen where the user enters a car plate and either pays a parking fee or renews a
 * parking card, alongside a card summary, an advertisement banner and up to three recent plates.
 * setup builds a custom top bar and then starts each loader. Every loader observes ViewModel or
 * service LiveData with this activity as lifecycle owner and changes views mainly on
 * ResourceState.Success. The enterpriseAuth flag, set from the companies result, decides whether
 * the card-application entries open or show a certification dialog. Tapping the banner asks for
 * location permission, gets a fix and turns longitude, latitude and the stored phone into a URL
 * opened in a web view.
 */
package cn.welverex.lzm.parking.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.QMUIAlphaRoundButton
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber
import cn.welverex.lzm.parking.bean.ParkingCardListInfo
import cn.welverex.lzm.parking.bean.User
import cn.welverex.lzm.parking.dao.CarPlateDbUtil
import cn.welverex.lzm.parking.dialog.SelectProvinceDialog
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import cn.welverex.lzm.parking.util.TimeUtil
import cn.welverex.lzm.parking.util.plateWithSpace
import cn.welverex.lzm.parking.view.PlateNumberView
import coil.Coil
import coil.request.ImageRequest
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import org.json.JSONObject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registered with ARouter under this path, so other modules open it by path through
 * ARouterUtil.navigation rather than by class.
 */
@Route(path = "/parking/PayCarFareActivity")
class PayCarFareActivity : BaseActivity() {

    companion object {
        const val REQ_PERMISSION = 17
    }

    /**
     * Scoped to this activity and created on first use, which is the first loader call in setup.
     */
    private val parkingVm by lazy { ViewModelProviders.of(this).get(ParkingVm::class.java) }
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, resources.getString(R.string.data_loading)) }
    /**
     * Resolved through ARouter on first access; if the route does not yield a HostHelper this is
     * null, and every feature check in loadConfig compares with true, so the null case hides the
     * gated views.
     */
    private val featureConfigService: FeatureConfigService? by lazy { (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper)?.featureConfigService() }
    /**
     * Null when the route does not yield a UserAuthService; loadCompanies then observes nothing
     * and enterpriseAuth stays false.
     */
    private val userAuthService: UserAuthService? by lazy { ARouterUtil.navigation("/user/UserAuthServiceImpl") as? UserAuthService }
    /**
     * Three slots filled in order by initCarInfo from the first three stored plates; further
     * stored plates get no button.
     */
    private val historyPlate: List<TextView> by lazy {
        listOf(findViewById<QMUIAlphaRoundButton>(R.id.btnPlate0),
            findViewById<QMUIAlphaRoundButton>(R.id.btnPlate1),
            findViewById<QMUIAlphaRoundButton>(R.id.btnPlate2))
    }

    /**
     * Becomes true only after a successful companies load containing an entry with isDefault set;
     * until then both card-application paths show the certification dialog.
     */
    private var enterpriseAuth = false

    /**
     * The layout must be set before any findViewById here or in the loaders called at the end.
     */
    override fun setup() {
        setContentView(R.layout.activity_pay_carfare)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_pay_car_fare)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width so a long title ends in an ellipsis instead of
        // running into the left and right views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        // The right text view is added hidden and empty but still handed to QMUITopBarWrapper
        // together with the other top-bar views.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Coloring and status-bar translucency are wrapped so an exception is only printed and
        // setup still goes on to the loaders.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)
        // The plate input gets the province picker from the same layout; onBackPressed also gives
        // that picker the first chance to handle back.
        findViewById<PlateNumberView>(R.id.inputView).setSelectProvinceDialog(findViewById(R.id.dialogSelectProvince))

        // loadConfig runs first and may hide clCard, while loadParkingCard still fills the
        // children of that block when its data arrives.
        loadConfig()
        initCarInfo()
        loadParkingAdv()
        loadCompanies()
        loadParkingCard()
        loadClick()
    }

    private fun loadClick() {
        // Recharge validates and stores the typed plate in history, then looks up card info for
        // that plate.
        findViewById<QMUIAlphaRoundButton>(R.id.btnRecharge).onClick {
            if (!checkPlate(true)) return@onClick
            vipCar(findViewById<PlateNumberView>(R.id.inputView).getPlateNumber())
        }

        // payCar does its own plate validation and history save.
        findViewById<QMUIAlphaRoundButton>(R.id.btnPay).onClick {
            payCar()
        }

        findViewById<TextView>(R.id.tvAllCard).onClick {
            ARouterUtil.navigation("/parking/ParkingCardListActivity")
        }

        findViewById<QMUIAlphaTextView>(R.id.tvPayRecord).onClick {
            jumpToPayHistory()
        }

        findViewById<QMUIAlphaTextView>(R.id.tvHandleTip).onClick {
            ARouterUtil.navigation("/parking/PayHandleKnowActivity")
        }

        // The event count is recorded on every tap, before the permission result is known.
        findViewById<QMUIRadiusImageView>(R.id.ivAdvertisement).onClick {
            getLocationPermission()
            EventCollectUtil.onEventCount(this, "ejiayou_entrance")
        }

        findViewById<QMUIAlphaRoundButton>(R.id.btnApply).onClick { postApplyCard() }
        findViewById<QMUIRoundLinearLayout>(R.id.llApply).onClick { postApplyCard() }

        // This entry opens ApplyCardAty, while btnApply and llApply go to CardAddActivity through
        // postApplyCard; all of them show the same certification dialog when enterpriseAuth is
        // false.
        findViewById<QMUIAlphaTextView>(R.id.tvApplyCard).onClick {
            if (enterpriseAuth) ApplyCardAty.lunch(this@PayCarFareActivity)
            else TipManager.showDialog(this@PayCarFareActivity,
                null,
                "必须通过公司认证才能使用",
                "去认证",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                    // The positive button dismisses the dialog first, then routes to company
                    // identification; the negative button only dismisses.
                    ARouterUtil.navigation("/user/CompanyIdentifyActivity")
                }, "取消",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    dialog?.dismiss()
                })
        }
    }

    /**
     * Expression-bodied, with the same enterpriseAuth gate and dialog as the tvApplyCard handler
     * but with CardAddActivity as the target.
     */
    private fun postApplyCard() = if (enterpriseAuth) CardAddActivity.lunch(this@PayCarFareActivity)
    else TipManager.showDialog(this@PayCarFareActivity,
        null,
        "必须通过公司认证才能使用",
        "去认证",
        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            dialog?.dismiss()
            ARouterUtil.navigation("/user/CompanyIdentifyActivity")
        }, "取消",
        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
            dialog?.dismiss()
        })

    private fun loadConfig() {
        // One flag controls both the card block and the apply text, so they always show or hide
        // together.
        val applyCardOnline = featureConfigService?.hasApplyParkingCardOnline() == true
        findViewById<ConstraintLayout>(R.id.clCard).visibility = if (applyCardOnline) View.VISIBLE else View.GONE
        findViewById<QMUIAlphaTextView>(R.id.tvApplyCard).visibility = if (applyCardOnline) View.VISIBLE else View.GONE

        findViewById<QMUIAlphaTextView>(R.id.tvHandleTip).visibility =
            if (featureConfigService?.showParkingHandleTip() == true) View.VISIBLE else View.GONE
    }

    /**
     * Loading and failure states leave enterpriseAuth at its previous value.
     */
    private fun loadCompanies() {
        userAuthService?.companies?.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // For companies [A(isDefault=false), B(isDefault=true)] this gives true; for
                    // an empty or null list find returns null, giving false.
                    enterpriseAuth = it.data?.find { data -> data.isDefault } != null
                }
                else -> {
                }
            }
        })
    }

    /**
     * Only Success changes the card views; other states keep whatever was shown before.
     */
    private fun loadParkingCard() {
        parkingVm.cardList().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onLoadParkingCard(it.data)
                }
                else -> {
                }
            }
        })
    }

    private fun onLoadParkingCard(data: ListResponse<ParkingCardListInfo>?) {
        // A null response, null list and empty list all count as no cards and show the apply block
        // instead of the card summary.
        if (data?.list.isNullOrEmpty()) {
            findViewById<QMUIRoundLinearLayout>(R.id.llApply).visibility = View.VISIBLE
            findViewById<View>(R.id.clCardInfo).visibility = View.GONE
            findViewById<TextView>(R.id.tvAllCard).visibility = View.GONE
        } else {
            findViewById<QMUIRoundLinearLayout>(R.id.llApply).visibility = View.GONE
            findViewById<View>(R.id.clCardInfo).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAllCard).visibility = View.VISIBLE

            // Only the first card is shown here; tvAllCard leads to the full list.
            bindParkingCardInfo(data?.list?.firstOrNull())
        }
    }

    /**
     * A null card binds nothing; otherwise the delete icon is hidden and the renew click captures
     * this card's plate for vipCar.
     */
    private fun bindParkingCardInfo(first: ParkingCardListInfo?) {
        first?.let {
            findViewById<ImageView>(R.id.iv_del).visibility = View.GONE
            findViewById<TextView>(R.id.tvPlate).text = plateWithSpace(it.carPlate)
            findViewById<TextView>(R.id.tvEndTime).text =
                "有效期至：${TimeUtil.formatDateDIAN(it.endTime)}"
            findViewById<QMUIAlphaRoundButton>(R.id.btnRenew).onClick { _ ->
                vipCar(it.carPlate)
            }
        }
    }

    /**
     * Reads all stored plates, shows the history row only if there is at least one, and hands the
     * same list to block, which defaults to a no-op. With two stored plates, buttons 0 and 1 show
     * them and button 2 is hidden. checkPlate calls this again after each save so the buttons
     * follow the database.
     */
    private fun initCarInfo(block: (List<CarPlateNumber>) -> Unit = {}) {
        var listPlate = CarPlateDbUtil.getAllNumber()
        findViewById<LinearLayout>(R.id.llHistory).visibility =
            if (!listPlate.isNullOrEmpty()) View.VISIBLE else View.GONE
        historyPlate.forEachIndexed { index, button ->
            if (listPlate.size > index) {
                button.visibility = View.VISIBLE
                button.text = listPlate[index].strWithSpace
                button.onClick {
                    // The click reads the list captured by this call and fills the input with
                    // showStr, while the button label uses strWithSpace.
                    findViewById<PlateNumberView>(R.id.inputView).setPlate(listPlate[index].showStr)
                }
            } else {
                button.visibility = View.GONE
            }
        }
        block(listPlate)
    }

    /**
     * Reloading on resume picks up a company certification or a new card completed in screens
     * opened from here.
     */
    override fun onResume() {
        super.onResume()
        loadCompanies()
        loadParkingCard()
    }

    override fun onBackPressed() {
        // The picker returns true when it consumed back, for example by closing itself; only
        // otherwise does the activity handle back.
        val handle = findViewById<SelectProvinceDialog>(R.id.dialogSelectProvince).onBackPress()
        if (!handle) super.onBackPressed()
    }

    /**
     * The banner is hidden when the response is null, display is false or coverImg is empty, and
     * also on Failure; loading leaves its visibility as it was.
     */
    private fun loadParkingAdv() =
        parkingVm.loadParkingAdv().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data
                    if (data == null || !data.display || TextUtils.isEmpty(data.coverImg)) {
                        findViewById<QMUIRadiusImageView>(R.id.ivAdvertisement).visibility = View.GONE
                    } else {
                        findViewById<QMUIRadiusImageView>(R.id.ivAdvertisement).visibility = View.VISIBLE
                        val adView = findViewById<QMUIRadiusImageView>(R.id.ivAdvertisement)
                        val imageLoader = Coil.imageLoader(adView.context)
                        val request = ImageRequest.Builder(adView.context).data(data.coverImg).target(adView)
                        // Coil shows placeholder_banner in the view if the cover image fails to
                        // load.
                        request.error(R.mipmap.placeholder_banner)
                        imageLoader.enqueue(request.build())
                    }
                }
                ResourceState.Failure -> {
                    findViewById<QMUIRadiusImageView>(R.id.ivAdvertisement).visibility = View.GONE
                }
                else -> {
                }
            }
        })

    /**
     * An empty plate shows a toast and returns false without saving. With saveCarPlate true, a
     * valid plate is stored with the current time in millis and the history buttons are rebuilt
     * before returning true. Both callers pass true.
     */
    private fun checkPlate(saveCarPlate: Boolean): Boolean {
        val plateNumber = findViewById<PlateNumberView>(R.id.inputView).getPlateNumber()
        if (plateNumber.isEmpty()) {
            TipManager.showToast(this, resources.getString(R.string.car_plate_number_incomplete))
            return false
        } else if (saveCarPlate) {
            CarPlateDbUtil.save(CarPlateNumber(null, null, plateNumber, System.currentTimeMillis()))
            initCarInfo()
        }
        return true
    }

    private fun jumpToPayHistory() {
        ARouterUtil.navigation(this, "/parking/PayDetailHistoryActivity")
    }

    /**
     * EasyPermissions calls this method again after both permissions are granted for
     * REQ_PERMISSION.
     */
    @AfterPermissionGranted(REQ_PERMISSION)
    private fun getLocationPermission() {
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION)
        if (EasyPermissions.hasPermissions(this, *perms)) getLocation()
        else EasyPermissions.requestPermissions(this,
            getString(R.string.need_location_permission_yjy), REQ_PERMISSION, *perms)
    }

    private var mLocationManager: LocationManager? = null

    /**
     * Reached only from getLocationPermission after hasPermissions confirmed both location
     * permissions.
     */
    @SuppressLint("MissingPermission")
    private fun getLocation() {
        mLocationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 获取所有可用的位置提供器
        val providers = mLocationManager?.getProviders(true)
        // Among enabled providers, network is preferred over GPS; with neither, a toast is shown
        // and the method returns without requesting location.
        val locationProvider = when {
            providers?.contains(LocationManager.NETWORK_PROVIDER) == true -> {
                LocationManager.NETWORK_PROVIDER
            }
            providers?.contains(LocationManager.GPS_PROVIDER) == true -> {
                LocationManager.GPS_PROVIDER
            }
            else -> {
                TipManager.statusToast(this, false, "没有可用的位置提供器，无法定位")
                return
            }
        }
        // A cached fix is used at once; without one, updates are requested with zero time and zero
        // distance, so the first fix arrives through locationListener.
        val location = mLocationManager?.getLastKnownLocation(locationProvider)
        if (location != null) {
            showLocation(location)
        } else
            mLocationManager?.requestLocationUpdates(locationProvider,
                0,
                0F,
                locationListener)
    }

    /**
     * Each fix goes to showLocation, which unregisters this listener, so a request is only active
     * until its first fix.
     */
    private val locationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            val accuracy = location.accuracy
            showLocation(location)
        }

        override fun onProviderDisabled(provider: String) {
        }

        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, arg2: Bundle) {
        }
    }

    private fun showLocation(location: Location) {
        // Unregistering first stops later fixes from starting more URL requests for the same tap.
        mLocationManager?.removeUpdates(locationListener)
        // The phone comes from the user_info JSON stored in SpAccessor, parsed with Gson into
        // User; with nothing stored an empty phone is sent.
        val userInfo = SpAccessor.getString("user_info", "")
        val phone =
            if (userInfo.isNotEmpty()) Gson().fromJson(userInfo, User::class.java).phone
            else ""
        parkingVm.loadYJYHomeUrl(location.longitude.toString(),
            location.latitude.toString(),
            phone).observe(this, Observer ob@{
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data.isNullOrEmpty()) {
                        TipManager.statusToast(this, false, "跳转链接不存在，无法打开网页")
                        return@ob
                    }
                    // The response body is parsed as a JSON object; a missing or non-string
                    // jumpUrl becomes null and leads to the same toast as an empty body.
                    val jumpUrl = JSONObject(it.data).opt("jumpUrl") as? String
                    if (!jumpUrl.isNullOrEmpty()) {
                        // The URL is passed to the web view route inside a WebParam under the
                        // web_param key.
                        ARouterUtil.navigation(this, "/web/WebViewActivity",
                            *arrayOf("web_param", WebParam(jumpUrl, "", true, "", true, true)))
                    } else
                        TipManager.statusToast(this, false, "跳转链接不存在，无法打开网页")
                }
                else -> {
                }
            }
        })
    }

    private fun payCar() {
        // The plate is validated and saved to history before the request; an invalid plate stops
        // here without showing the loading dialog.
        if (!checkPlate(true)) return
        loadingDialog.show()
        val plateNumber = findViewById<PlateNumberView>(R.id.inputView).getPlateNumber()
        parkingVm.getPaymentInfo(plateNumber).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The loading dialog is closed on both Success and Failure, while other states
                    // leave it open.
                    loadingDialog.close()
                    // The plate extra is whatever CarPlateDbUtil.findSelected returns, while the
                    // payment info was fetched with the typed plateNumber.
                    val plate = CarPlateDbUtil.findSelected()
                    ARouterUtil.aRouter.build("/parking/PayFreeCarActivity").apply {
                        withSerializable("paymentInfo", it.data)
                        withSerializable("plate", plate)
                    }.navigation(this)
                }
                ResourceState.Failure -> loadingDialog.close()
                else -> {
                }
            }
        })
    }

    /**
     * Called from recharge after validation and from renew with the card's stored plate; nothing
     * is checked here. A successful response with null data closes the dialog without navigating.
     */
    private fun vipCar(carPlate: String) {
        loadingDialog.show()
        parkingVm.getCardInfo(carPlate).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog.close()
                    it.data?.let { info ->
                        ARouterUtil.aRouter.build("/parking/PayVipCarActivity").apply {
                            withSerializable("cardInfo", info)
                            withSerializable("plate", carPlate)
                        }.navigation(this)
                    }
                }
                ResourceState.Failure -> loadingDialog.close()
                else -> {
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing updates here stops location callbacks if the activity is destroyed before any
        // fix reached showLocation.
        mLocationManager?.removeUpdates(locationListener)
    }
}
