/*
 * Hosts a WebView that loads a page chosen from the WebParam in its arguments and connects that
 * page to native features: title-bar buttons, phone calls, file picking, geolocation, QR scanning,
 * payments and sharing. setup() reads the params, builds the title bar (only when hosted by
 * WebViewActivity), configures the WebView and only then loads content, since every later step
 * reads params. Page scripts reach the fragment through two JavaScript interfaces, which call back
 * into the JsListener and SdwListener methods here. Replies go back to the page by loading
 * javascript: URLs on the WebView, posted to its thread. Permission results, activity results and
 * EventBus events feed into the same reply path.
 */
package cn.welverex.lzm.web.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.event.WebFragmentBackEvent
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.ProgressWebView
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import cn.welverex.lzm.connector.qrCode.ScanCodeActivity
import cn.welverex.lzm.connector.webview.WebJavaBridge
import cn.welverex.lzm.web.R
import cn.welverex.lzm.web.bean.QrCodeEntity
import cn.welverex.lzm.web.bean.SdwShareBean
import cn.welverex.lzm.web.bean.WebTitleAction
import cn.welverex.lzm.web.bean.WebTitleBean
import cn.welverex.lzm.web.bean.loadIcon
import cn.welverex.lzm.web.bean.showShareDialog
import cn.welverex.lzm.web.service.JsInterface
import cn.welverex.lzm.web.service.JsListener
import cn.welverex.lzm.web.service.SdwInterface
import cn.welverex.lzm.web.service.SdwListener
import cn.welverex.lzm.web.ui.WebViewActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.essentials.Base64
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 通用Webview
 */
@Route(path = "/web/WebViewFragment")
@Suppress("EXPERIMENTAL_API_USAGE", "DEPRECATION")
class WebViewFragment : UploadBitmapFragment(R.layout.web_fragment_web_view), JsListener,
        SdwListener {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Held from onGeolocationPermissionsShowPrompt until the location permission outcome is known;
     * it is invoked with allow and retain true on grant and with both false on denial.
     */
    private var geoCallback: GeolocationPermissions.Callback? = null
    private var geoOrigin: String? = null
    /**
     * Must be set by onShowFileChooser before onPhotoDialogClosed receives "webDialog", since
     * reading an unset lateinit throws.
     */
    lateinit var fileCallback: ValueCallback<Array<Uri>>

    /**
     * Title pushed by the page through setTitleBar(bean); share() prefers it over mTitle when it
     * is non-empty, but an action's own shareTitle wins over both.
     */
    internal var shareTitle: String? = null

    private val featureConfigService by lazy {
        ARouter.getInstance().navigation(FeatureConfigService::class.java)
    }
    //通用网页链接
    internal lateinit var params: WebParam

    /**
     * Set by the page through setSdwShareBean; once non-null, share() shows the dialog built from
     * it instead of the generic ShareDialog.
     */
    private var sdwShareBean: SdwShareBean? = null
    /**
     * Last title-bar description received from the page; the share icon's default listener
     * searches its actions for "share".
     */
    private var webTitleBean: WebTitleBean? = null

    /**
     * Starts as params.url and is replaced by the WebView's current url each time a page title
     * arrives.
     */
    internal var mUrl: String? = null
    /**
     * Stays null unless the host is WebViewActivity, so every topBar?. call elsewhere does nothing
     * in other hosts.
     */
    internal var topBar: QMUITopBarWrapper? = null
    /**
     * Close icon, visible by default; setTitleBar(bean) toggles it with showClose, and the sbp
     * layout hides it.
     */
    private val leftCloseImageValue: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(R.id.top_bar_left_icon2, R.mipmap.toolbar_close, View.VISIBLE)
    }
    /**
     * Back icon, hidden by default; setTitleBar() shows or hides it according to params.showBack.
     */
    private val leftBackImageValue: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(R.id.top_bar_left_icon1,
                cn.welverex.lzm.common.R.mipmap.navigation_back_black, View.GONE)
    }
    /**
     * The drawable needs requireContext(), so this value must first be read while the fragment is
     * attached; setTitleBar() reads it at a point where it already needs the view.
     */
    private val rightShareImageValue: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(R.id.top_bar_right_icon1,
                drawable = R.drawable.ec_svg_share.toDrawable(requireContext(), R.color.c12),
                listener = View.OnClickListener {
                    // Shares through the first action named "share"; if the page sent no title
                    // bean or no such action, the tap does nothing.
                    webTitleBean?.actions?.firstOrNull { action -> action.action == "share" }
                            ?.let { action -> share(action) }
                })
    }
    /**
     * Hidden by default; setTitleBar() hides it again unless params.rightAction is CallPhone, and
     * a "phone" action from the page shows it. Its default click goes through
     * CallPhoneClickListener.
     */
    private val rightCallImageValue: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(R.id.top_bar_right_icon2, R.mipmap.title_bar_call_icon,
                View.GONE,
                listener = CallPhoneClickListener(this@WebViewFragment))
    }
    /**
     * Message view nested inside the failure layout; initWebView sets its text depending on
     * params.canReload.
     */
    private val tvLoadFailure: TextView by lazy {
        requireView().findViewById<View>(R.id.rlLoadFailure).findViewById<TextView>(
                R.id.tvLoadFailure)
    }
    //页面标题
    private var mTitle: String? = ""
    /**
     * First page title seen; later titles are compared against it in onReceivedTitle to decide
     * what the centre text shows.
     */
    private var intentTitle: String? = ""

    /**
     * Name of the page's JavaScript function that receives the QR result JSON; set by
     * onRequestScanQrCode and used by every scan reply.
     */
    private var requestScanQrCode: String? = ""
    /**
     * One shared result object: each outcome overwrites its fields before it is serialized with
     * mGson and sent to the page.
     */
    private val mQrCodeEntity = QrCodeEntity()
    private val mGson = Gson()
    /**
     * The camera is the single permission the QR scanner is gated on.
     */
    private var mPerms: Array<String> = arrayOf(Manifest.permission.CAMERA)

    /**
     * When false, canGoBack() reports false even if the WebView has history, so back presses are
     * not used for page navigation.
     */
    var mCanGoBack: Boolean = true

    /**
     * A "webDialog" string means the photo dialog closed, so the pending file chooser receives
     * null and the page's file input is released.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPhotoDialogClosed(evt: String) {
        if (evt == "webDialog") {
            fileCallback.onReceiveValue(null)
        }
    }

    /**
     * Drives the progress bar, routes geolocation prompts through runtime permissions, tracks page
     * titles and replaces the file chooser with the photo picker.
     */
    private val mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        // The WebView reports newProgress as 0 to 100, and it is forwarded unchanged to the
        // ProgressWebView bar.
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).setProgressBar(newProgress)
        }

        // The callback is stored rather than answered here, because the answer depends on a
        // permission result that arrives later.
        override fun onGeolocationPermissionsShowPrompt(origin: String?,
                                                        callback: GeolocationPermissions.Callback?) {
            geoCallback = callback
            geoOrigin = origin
            requestGeoPermission()
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // A page whose title is exactly "Error 404 Not Found" is treated as a load failure:
            // loading stops and the failure layout replaces the WebView.
            if (!TextUtils.isEmpty(title) && title == "Error 404 Not Found") {
                view.stopLoading()
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).visibility = View.GONE
                requireView().findViewById<View>(R.id.rlLoadFailure).visibility = View.VISIBLE
            }
            when {
                // Worked case with no params.title: the first title "A" is stored here, and the
                // mTitle block below then shows "A". A later page titled "B" takes the next branch
                // and shows "B". Returning to "A" takes the else branch and shows mTitle, which is
                // "A".
                intentTitle.isNullOrEmpty() -> {
                    intentTitle = title
                }
                intentTitle != title -> {
                    topBar?.resetCenterText(title)
                }
                else -> {
                    topBar?.resetCenterText(mTitle)
                }
            }

            // Keeps mUrl following redirects and in-page navigation.
            mUrl = view.url

            // mTitle is fixed by params.title when one is given; otherwise the first received
            // title becomes it.
            if (mTitle.isNullOrEmpty()) {
                mTitle = title
                topBar?.resetCenterText(title)
            }
        }

        // Returning true tells WebView the app owns this request. By the WebView contract,
        // filePathCallback must then receive a value exactly once (the results, or null on cancel
        // or dialog close) before another chooser can open.
        override fun onShowFileChooser(webView: WebView?,
                                       filePathCallback: ValueCallback<Array<Uri>>,
                                       fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
            fileCallback = filePathCallback
            // Opens the photo picker for up to 9 items; each pick is returned as a file Uri of its
            // compressed copy, so three picks yield a three-element array.
            showPhotoDialog(9, null, object : PickMediaUtil.PictureResult {
                override fun result(pathList: List<PickMediaUtil.PictureBean>) {
                    filePathCallback.onReceiveValue(pathList.map {
                        Uri.fromFile(File(it.compressPath))
                    }.toTypedArray())
                }

                override fun cancel() {
                    super.cancel()
                    filePathCallback.onReceiveValue(null)
                }
            })
            return true
        }
    }

    /**
     * EasyPermissions calls this method again once both location permissions are granted for
     * REQUEST_GEO_CODE, so the grant branch then answers the stored callback.
     */
    @AfterPermissionGranted(REQUEST_GEO_CODE)
    fun requestGeoPermission() {
        if (EasyPermissions.hasPermissions(context!!, Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // With retain true, WebView remembers the grant for this origin.
            geoCallback?.invoke(geoOrigin, true, true)
        } else {
            EasyPermissions.requestPermissions(this, "需要获取定位权限",
                    REQUEST_GEO_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
        }
    }

    /**
     * Styles the express page, routes URL loads through onUrlLoading and shows the failure layout
     * on errors.
     */
    private val mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        // Runs after every page load, but only pages opened for an express order number get an
        // extra style element appended to head, hiding parts of that page with EXPRESS_WEB_CSS.
        override fun onPageFinished(view: WebView?, url: String?) {
            val expressOrderSn = params.expressOrderSn
            if (!expressOrderSn.isNullOrEmpty()) {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                        "javascript:(function() {" +
                                "var parent = document.getElementsByTagName('head').item(0);" +
                                "var style = document.createElement('style');" +
                                "style.type = 'text/css';" +
                                "style.innerHTML = '" +
                                EXPRESS_WEB_CSS +
                                "';" +
                                "parent.appendChild(style);" +
                                "})()")
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d("===============urlLoading$url")
            // onUrlLoading codes: 0 means handled here (true stops WebView from loading), 1 lets
            // WebView load the URL itself, and any other value falls back to the default
            // behaviour.
            return when (onUrlLoading(Uri.parse(url))) {
                0 -> true
                1 -> false
                else -> {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }
        }

        // Swaps the WebView for the failure layout; when params.canReload is set, tapping that
        // layout calls loadHtml() again.
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).visibility = View.GONE
            requireView().findViewById<View>(R.id.rlLoadFailure).visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun setup() {
        // Arguments come from newInstance under "web_param"; a missing or wrong-typed value falls
        // back to a default WebParam, so params is initialized before the steps below read it.
        params = arguments?.getSerializable("web_param") as? WebParam ?: WebParam()
        mUrl = params.url
        mTitle = params.title
        Logger.d("========================webView$mUrl===$mTitle")
        // Order matters: the title bar, WebView settings, clients and JS interfaces are all in
        // place before loadHtml() starts loading.
        setTitleBar()
        initWebView()
        loadHtml()
        // The sbp title and timer are shown only when both values are non-empty; setTitleBar()
        // uses the same condition to enlarge text and hide the close icon.
        if (params.sbpTitle.isNullOrEmpty() || params.sbpTimer.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.tvSbpTitle).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSbpTime).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tvSbpTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSbpTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSbpTitle).text = params.sbpTitle
            requireView().findViewById<TextView>(R.id.tvSbpTime).text = params.sbpTimer
        }
    }

    /**
     * Forwarding the lifecycle lets the WebView pause and resume its processing together with the
     * fragment.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).onPause()
    }

    @SuppressLint("AddJavascriptInterface")
    private fun initWebView() {
        val webView = requireView().findViewById<ProgressWebView>(R.id.pwvWeb)
        webView.webChromeClient = mWebChromeClient
        webView.webViewClient = mWebViewClient
        // JavaScript must be on for the two interfaces and for the injected javascript: calls to
        // work.
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true
        webView.settings.blockNetworkImage = false
        webView.settings.domStorageEnabled = true
        // mixedContentMode exists from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        // params.cache chooses between no caching at all and normal caching that falls back to the
        // cache when offline.
        if (!params.cache) {
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.setAppCacheEnabled(false)
            webView.settings.databaseEnabled = false
        } else {
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            // Offline, LOAD_CACHE_ELSE_NETWORK serves cached copies even when they have expired.
            if (!AppUtils.isNetworkConnected(requireContext())) {
                webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            }
            webView.settings.setAppCacheEnabled(true)
            // 5 * 1024 * 1024 = 5242880 bytes for the app cache.
            webView.settings.setAppCacheMaxSize((5 * 1024 * 1024).toLong())
            webView.settings.setAppCachePath(activity!!.applicationContext.cacheDir.absolutePath)
            webView.settings.databaseEnabled = true
        }

        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.domStorageEnabled = true

        // Consuming long presses keeps the WebView's own long-press handling from running.
        webView.setOnLongClickListener { true }
        CookieManager.getInstance().setAcceptCookie(true)
        // Downloads are handed to whichever app handles ACTION_VIEW for the URL; the mime type and
        // other arguments are ignored.
        webView.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
        // Page scripts see these as window.welverex and window.sdwMsg; their calls come back to
        // this fragment through JsListener and SdwListener.
        webView.addJavascriptInterface(JsInterface(webView.context, this), "welverex")
        webView.addJavascriptInterface(SdwInterface(webView.context, this), "sdwMsg")
        // With canReload set, the failure layout doubles as a retry button that reruns loadHtml().
        if (params.canReload) {
            tvLoadFailure.text = getString(R.string.reload_default)
            requireView().findViewById<View>(R.id.rlLoadFailure).setOnClickListener {
                loadHtml()
            }
        } else {
            tvLoadFailure.text = getString(R.string.load_failure_default)
        }
        registerForContextMenu(requireView().findViewById<ProgressWebView>(R.id.pwvWeb))
    }

    private fun loadHtml() {
        // Clearing history first means back navigation can't return to content from an earlier
        // load.
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).clearHistory()
        Logger.d("========================webView${params.expressOrderSn}")
        // Source priority: the express order number, then params.url, then the htmlSeg fragment;
        // with none of them, the failure layout is shown.
        if (!params.expressOrderSn.isNullOrEmpty()) {
            goUrl(EXPRESS_HTTP + params.expressOrderSn)
            return
        }
        if (!params.url.isNullOrEmpty()) {
            // Placeholders: $t becomes the current token and $p the Base64 of the stored phone's
            // bytes, so phone "123" becomes "MTIz". $p stays as it is when no phone is stored.
            var targetUrl = params.url!!.replace("\$t", ITokenProviderHelper.getToken())
            val phone = SpAccessor.getUserPhone()
            if (!phone.isNullOrEmpty()) targetUrl = targetUrl.replace("\$p",
                    Base64.encodeBytes(phone.toByteArray()))
            goUrl(targetUrl)
        } else {
            // Inline HTML bypasses goUrl, so the WebView and failure-layout visibility is switched
            // here as well.
            if (!TextUtils.isEmpty(params.htmlSeg)) {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadDataWithBaseURL("",
                        params.htmlSeg!!, "text/html", "UTF-8", "")
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.rlLoadFailure).visibility = View.GONE
            } else {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).visibility = View.GONE
                requireView().findViewById<View>(R.id.rlLoadFailure).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Builds the custom title bar only when the host is WebViewActivity; otherwise topBar stays
     * null and the fragment has no bar of its own.
     */
    private fun setTitleBar() {
        val fragment = this
        if (context is WebViewActivity) {
            val mActivity = context as BaseActivity
            val topBarLayout = requireView().findViewById<QMUITopBarLayout>(R.id.titleBar)
            val navigation_back_black = cn.welverex.lzm.common.R.mipmap.navigation_back_black
            val tvTitle = TextView(mActivity)
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tvTitle.text = ""
            tvTitle.visibility = View.GONE
            // Half the screen width, e.g. 540 px on a 1080 px wide screen, on a single line
            // ellipsized at the end.
            tvTitle.maxWidth = getScreenWidth(tvTitle.context) / 2
            tvTitle.ellipsize = TextUtils.TruncateAt.END
            tvTitle.maxLines = 1

            topBarLayout.setCenterView(tvTitle)
            val leftImageButton = QMUIAlphaImageButton(mActivity)
            // 40dp square back button with 10dp padding on each side, which leaves 20dp for the
            // icon.
            val backParams = RelativeLayout.LayoutParams(
                    dp2px(mActivity, 40),
                    dp2px(mActivity, 40))
            backParams.addRule(RelativeLayout.CENTER_VERTICAL)
            leftImageButton.layoutParams = backParams
            leftImageButton.scaleType = ImageView.ScaleType.FIT_XY
            leftImageButton.setImageResource(navigation_back_black)
            leftImageButton.setOnClickListener { mActivity.onBackPressed() }

            val leftBtnPadding = dp2px(mActivity, 10)
            leftImageButton.setPadding(leftBtnPadding,
                    leftBtnPadding, leftBtnPadding, leftBtnPadding)

            topBarLayout.addLeftView(leftImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

            val tvRightText = QMUIAlphaTextView(mActivity)
            tvRightText.setTextColor(ContextCompat.getColor(mActivity, cn.welverex.lzm.common.R.color.c1))
            tvRightText.text = ""
            tvRightText.visibility = View.GONE
            tvRightText.setPadding(QMUIDisplayHelper.dp2px(mActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(mActivity, 15), 0)
            val titleParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT)
            titleParams.addRule(RelativeLayout.CENTER_VERTICAL)
            tvRightText.gravity = Gravity.CENTER_VERTICAL

            tvRightText.setOnClickListener { }

            topBarLayout.addRightView(tvRightText, cn.welverex.lzm.common.R.id.top_bar_right_text,
                    titleParams)
            // Failures while colouring the bar and the status bar are printed and do not stop the
            // setup.
            try {
                topBarLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.c9))
                QMUIStatusBarHelper.translucent(mActivity, ContextCompat.getColor(mActivity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
            // The wrapper holds the views created above; topBar is assigned before the images are
            // installed so later callbacks can reach it.
            val topBarWrapper = QMUITopBarWrapper(leftImageButton, tvTitle, tvRightText, topBarLayout)
            topBar = topBarWrapper
            // Two left image slots (back, close) and two right ones (share, call) are installed,
            // then shown or hidden according to params.
            with(topBarWrapper) {
                replaceLeftView2Images(mActivity,
                        listOf(leftBackImageValue, leftCloseImageValue))
                replaceRightView2Images(mActivity,
                        listOf(rightShareImageValue, rightCallImageValue))
                if (!params.showTitleBar) {
                    topBarWrapper.setTopBarVisibility(View.GONE)
                } else {
                    topBarWrapper.setTopBarVisibility(View.VISIBLE)
                    if (!params.title.isNullOrEmpty()) {
                        topBarWrapper.resetCenterText(params.title!!)
                    }
                    // URLs containing jdgou/?phone= get a bare bar with all four icons hidden; the
                    // showBack step below can still show the back icon again.
                    if (!params.url.isNullOrEmpty() && params.url?.contains("jdgou/?phone=") == true) {
                        topBarWrapper.showChildViewById(leftBackImageValue.viewId, false)
                        topBarWrapper.showChildViewById(leftCloseImageValue.viewId, false)
                        topBarWrapper.showChildViewById(rightShareImageValue.viewId, false)
                        topBarWrapper.showChildViewById(rightCallImageValue.viewId, false)
                    }
                    if (params.rightAction != WebRightBtnAction.CallPhone) topBarWrapper.showChildViewById(
                            rightCallImageValue.viewId,
                            false)
                    // shareType 0 hides the share icon at first; the page can still show it later
                    // with a "share" action.
                    if (params.shareType == 0) topBarWrapper.showChildViewById(
                            rightShareImageValue.viewId,
                            false)

                    topBarWrapper.showChildViewById(leftBackImageValue.viewId, params.showBack)
                }
                // The sbp layout zooms page text to 220 percent and hides the close icon; this
                // runs whether or not the title bar is shown.
                if (!params.sbpTitle.isNullOrEmpty() && !params.sbpTimer.isNullOrEmpty()) {
                    fragment.requireView().findViewById<ProgressWebView>(R.id.pwvWeb).settings.textZoom = 220
                    topBarWrapper.showChildViewById(leftCloseImageValue.viewId, false)

                }
            }
        }
    }

    /**
     * Called from the page through the JS interface. The view work is launched on the main
     * dispatcher, which runs it at once when already on the main thread and posts it otherwise.
     */
    override fun setTitleBar(bean: WebTitleBean?) {
        if (bean != null) {
            webTitleBean = bean
            GlobalScope.launch(Dispatchers.Main.immediate) {
                topBar?.apply {
                    if (bean.title != null) shareTitle = bean.title
                    showChildViewById(leftCloseImageValue.viewId, bean.showClose)
                    // When actions are present, both right icons are hidden first and then shown
                    // per action, so an empty list leaves neither visible; a null list leaves them
                    // as they were.
                    bean.actions?.let {
                        showChildViewById(rightShareImageValue.viewId, false)
                        showChildViewById(rightCallImageValue.viewId, false)
                        // Actions with a null name are skipped, and names other than "share" and
                        // "phone" are ignored.
                        it.forEach { titleAction ->
                            when (titleAction.action ?: return@forEach) {
                                "share" -> {
                                    showChildViewById(rightShareImageValue.viewId, true)
                                    val shareIv = findChildViewById(
                                            rightShareImageValue.viewId)
                                    // This listener replaces the icon's default one, so taps share
                                    // with this action's data.
                                    if (shareIv is ImageView)
                                        shareIv.setOnClickListener {
                                            share(titleAction)
                                        }
                                }
                                "phone" -> {
                                    showChildViewById(rightCallImageValue.viewId, true)
                                    val iv = findChildViewById(rightCallImageValue.viewId)
                                    if (iv is ImageView) {
                                        // loadIcon receives the icon view and the name
                                        // "title_bar_call_icon"; the tap then passes
                                        // titleAction.data to TipManager.callPhone.
                                        titleAction.loadIcon(iv, "title_bar_call_icon")

                                        iv.setOnClickListener {
                                            TipManager.callPhone(requireContext(),
                                                    titleAction.data)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否可以返回
     */
    fun canGoBack(): Boolean {
        // Has a side effect: a true result means the WebView has already gone back one page, so
        // the back press was used for page navigation.
        val canGoBack = requireView().findViewById<ProgressWebView>(R.id.pwvWeb).canGoBack() && mCanGoBack
        if (canGoBack) {
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).goBack()
        }
        return canGoBack
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-OK result or missing data for the scan request is reported as a cancel, so
        // RESULT_OK with null data also ends in the cancel message.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_QR_CODE) {
                val bundle = data.extras
                //二维码扫描结果
                if (bundle != null && bundle.getInt("result_type") == 69905) {
                    val result = bundle.getString("result_string") ?: ""
                    try {
                        // The scanned text must be JSON whose cmd equals CMD_VV_PREVIEW and which
                        // holds a url. Invalid JSON or a missing url throws into the catch and
                        // reports failure, while valid JSON with another cmd sends nothing back.
                        val cmdJson = JSONObject(result)
                        if (CMD_VV_PREVIEW == cmdJson.optString("cmd")) {
                            val qrUrl = cmdJson.getString("url")
                            mQrCodeEntity.success = true
                            mQrCodeEntity.message = "扫描成功"
                            mQrCodeEntity.qrcode = qrUrl
                            val json = mGson.toJson(mQrCodeEntity)
                            requestScanQrCodeCallBack(json)
                        }
                    } catch (e: Exception) {
                        TipManager.showToast(requireContext(), "未识别到有效指令")
                        mQrCodeEntity.success = false
                        mQrCodeEntity.message = "未识别到有效指令"
                        val json = mGson.toJson(mQrCodeEntity)
                        requestScanQrCodeCallBack(json)
                    }
                } else {
                    mQrCodeEntity.success = false
                    mQrCodeEntity.message = "没有得到有效数据"
                    val json = mGson.toJson(mQrCodeEntity)
                    requestScanQrCodeCallBack(json)
                }
            }
        } else if (requestCode == REQUEST_QR_CODE) {
            mQrCodeEntity.success = false
            mQrCodeEntity.message = "用户取消了扫描"
            val json = mGson.toJson(mQrCodeEntity)
            requestScanQrCodeCallBack(json)
        }
    }

    companion object {
        private const val ZZ_SCHEME = "welverex"
        private const val CMD_VV_PREVIEW = "vv_preview"
        //二维码扫描授权回调
        private const val REQ_PERMISSION = 819
        /**
         * These request codes have to differ from each other and from REQ_PERMISSION so the
         * activity-result and permission callbacks can tell the flows apart.
         */
        private const val REQUEST_QR_CODE = 0x111
        //快递查询
        private const val EXPRESS_HTTP = "https://m.kuaidi100.com/app/query/?nu="
        private const val EXPRESS_WEB_CSS = ".head,.cominfo,.guide-box,.service,.open-mp,.feedback,#backAssive {display:none;}.result-success .bottom5 {bottom: 0;}"
        //定位权限
        private const val REQUEST_GEO_CODE = 0x222

        //构造函数
        fun newInstance(params: WebParam): WebViewFragment {
            // setup() reads the WebParam back from the same "web_param" key.
            val fragment = WebViewFragment()
            val arguments = Bundle()
            arguments.putSerializable("web_param", params)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun useEvent(): Boolean {
        return true
    }

    /**
     * The WebView is destroyed before super tears down the view, while requireView() can still
     * find it.
     */
    override fun onDestroyView() {
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).destroy()
        super.onDestroyView()
    }

    /**
     * 返项目名
     */
    override fun onRequestProjectName(callbackFunctionName: String?) {
        // Replies are posted to the WebView's thread, and the context check skips the reply once
        // the fragment is detached. For a callback cb and a project name P, the page gets
        // JavaScript:cb('P').
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post {
            context?.let {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                        "JavaScript:" + callbackFunctionName + "('" + it.getString(R.string.project_name) + "')")
            }
        }
    }

    /**
     * Reports whether the app could be opened to the named page function, as the string YES or NO.
     */
    override fun onOpenAppResult(callbackFunctionName: String?, result: Boolean) {
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post {
            context?.let {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                        "JavaScript:" + callbackFunctionName + "('" + (if (result) "YES" else "NO") + "')")
            }
        }
    }

    /**
     * token失效刷新成功
     */
    override fun onRefreshToken(success: Boolean, refreshCallback: String?, currentToken: String?) {
        // Nothing is sent on failure or when no token came back. On success, the page's getToken
        // receives the callback name, YES and the new token, wrapped in try/catch so a script
        // error shows as an alert.
        if (success) {
            if (!currentToken.isNullOrEmpty()) {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post(
                        object : Runnable {
                            override fun run() {
                                val taskStr = ("javascript:try{"
                                        + "getToken"
                                        + "('" + refreshCallback + "','"
                                        + "YES" + "','" + currentToken
                                        + "');}catch(e){alert(e)}")
                                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(taskStr)
                            }
                        })
            }
        }
    }

    //JSInterface -> scanQRCode
    override fun onRequestScanQrCode(callback: String?) {
        // The callback name is stored first because the result arrives later, through
        // onActivityResult or the permission callbacks.
        this.requestScanQrCode = callback
        scanQrCode()
    }

    //二维码扫描权限
    @AfterPermissionGranted(REQ_PERMISSION)
    fun requestPermissionsScan() {
        // Runs once directly and again through EasyPermissions after the camera is granted; the
        // scanner is started with REQUEST_QR_CODE, the code onActivityResult checks.
        if (EasyPermissions.hasPermissions(context!!, *mPerms)) {
            //已经具有该权限
            ScanCodeActivity.lunchFoResult(requireActivity(), REQUEST_QR_CODE)
        } else {
            //申请权限
            EasyPermissions.requestPermissions(this@WebViewFragment,
                    "应用使用相机权限才能正常运行", REQ_PERMISSION, *mPerms)
        }
    }

    private fun scanQrCode() {
        requestPermissionsScan()
    }

    //用户同意相机使用权限
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // For the scan request, failure JSON is sent when the camera permission is still not held
        // after this callback; a full grant reaches requestPermissionsScan through its annotation.
        if (requestCode == REQ_PERMISSION) {
            if (!EasyPermissions.hasPermissions(context!!, *mPerms)) {
                // 拒绝
                mQrCodeEntity.success = false
                mQrCodeEntity.message = "用户拒绝了相机权限"
                val json = mGson.toJson(mQrCodeEntity)
                requestScanQrCodeCallBack(json)
            }
        }
    }

    /**
     * A location denial answers the stored geolocation callback with allow and retain false; a
     * camera denial sends failure JSON to the scan callback.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == REQUEST_GEO_CODE) {
            geoCallback?.invoke(geoOrigin, false, false)
        }
        if (requestCode == REQ_PERMISSION) {
            // 拒绝
            mQrCodeEntity.success = false
            mQrCodeEntity.message = "用户拒绝了相机权限"
            val json = mGson.toJson(mQrCodeEntity)
            requestScanQrCodeCallBack(json)
        }
    }

    /**
     * The JSON sits inside single quotes in the javascript: URL, so callback onScan gives
     * JavaScript:onScan('<json>'). It targets whatever name the last onRequestScanQrCode stored.
     */
    private fun requestScanQrCodeCallBack(json: String) {
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post {
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                    "JavaScript:$requestScanQrCode('$json')")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePayEvent(event: BaseEvent<PayParameters>) {
        // Only payAli and payWechat actions with non-null data start a payment; other actions are
        // ignored.
        event.data?.let {
            if (event.action == "payAli") payOrder(PayType.A_LI, it)
            else if (event.action == "payWechat") payOrder(PayType.WE_CHAT, it)
        }
    }

    private fun payOrder(payType: PayType, parameters: PayParameters) {
        payOnline(requireActivity(), payType, parameters, object : PayResult {
            override fun invoke(succeed: Boolean, payParameters: PayParameters?, msg: String?,
                                which: Int) {
                // Whether or not the payment succeeded, a jumpUrl in the returned parameters is
                // loaded, unless the view has already been destroyed.
                if (!onDestroyView && payParameters != null) payParameters.jumpUrl?.let { goUrl(it) }
            }
        })
    }

    /**
     * Shared by loadHtml and payment results: loads the URL and makes the WebView, not the failure
     * layout, visible.
     */
    private fun goUrl(url: String) {
        Logger.d("====================url")
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(url)
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.rlLoadFailure).visibility = View.GONE
    }

    /**
     * Exposes an object to page scripts under mountName; WebView makes it visible to pages loaded
     * after this call.
     */
    @SuppressLint("JavascriptInterface")
    fun addJsInterface(method: Any, mountName: String) {
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb)
                .addJavascriptInterface(method, mountName)
    }

    /**
     * Decides how a navigation URL is handled; shouldOverrideUrlLoading reads the return codes as
     * described there.
     */
    private fun onUrlLoading(uri: Uri): Int {
        val url = uri.toString()
        when {
            (!TextUtils.isEmpty(url) && url.startsWith("tel")) -> {
                // tel URLs dial in the app, e.g. tel:12345 calls 12345.
                val phone = url.replace("tel:", "")
                TipManager.callPhone(context!!, phone)
                return 0
            }
            uri.scheme == ZZ_SCHEME -> {
                try {
                    val cmd = uri.schemeSpecificPart.substring(2)
                    WebJavaBridge.handleAction(activity, cmd)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return 0
            }
            else -> {
                //web 根据 action 跳转
                Logger.d("====================start$url")
                if (url.startsWith("weixin://")) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return 0
                } else if (url.startsWith("alipays:")) {
                    // alipays: URLs are parsed as intent URIs, limited to browsable targets, with
                    // any explicit component cleared; on failure, 1 lets WebView try the URL
                    // itself.
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return 1
                    }
                    return 0
                }
                // Other https URLs are loaded here again with a fixed Referer header added, and
                // WebView's own load is cancelled.
                if (url.startsWith("https")) {
                    val extraHeaders = HashMap<String, String>()
                    extraHeaders["Referer"] = "http://www.shandw.com"
                    requireView().findViewById<ProgressWebView>(R.id.pwvWeb)
                            .loadUrl(url, extraHeaders)
                    return 0
                }
                // Anything else, plain http included, falls back to WebView's default handling.
                return 2
            }
        }
    }

    /**
     * Tells the page's share hook on window whether the share succeeded or was cancelled.
     */
    override fun sdwShare(success: Boolean) {
        if (success) {
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                        "JavaScript:window.shandwshare.success()")
            }
        } else {
            requireView().findViewById<ProgressWebView>(R.id.pwvWeb).post {
                requireView().findViewById<ProgressWebView>(R.id.pwvWeb).loadUrl(
                        "JavaScript:window.shandwshare.cancel()")
            }
        }
    }

    override fun setSdwShareBean(bean: SdwShareBean) {
        sdwShareBean = bean
    }

    /**
     * Stops loading and posts WebFragmentBackEvent carrying finishJsCallBack, for EventBus
     * subscribers to act on.
     */
    internal fun finishActivity(finishJsCallBack: Boolean) {
        requireView().findViewById<ProgressWebView>(R.id.pwvWeb).stopLoading()
        EventBus.getDefault().post(WebFragmentBackEvent(finishJsCallBack))
    }

    /**
     * A share bean from the page takes priority and reports success back when its dialog callback
     * fires. Otherwise the generic dialog uses the action's shareTitle, else a non-empty
     * shareTitle, else mTitle. shareType 5 is kept and every other value becomes 6.
     */
    internal fun share(action: WebTitleAction) {
        if (sdwShareBean != null) {
            showShareDialog(sdwShareBean!!, requireContext()) {
                sdwShare(true)
            }
            return
        }
        //分享网页
        ShareDialog.Builder(context!!)
                .setTitle(action.shareTitle
                        ?: if (shareTitle != null && shareTitle?.isNotEmpty() == true)
                            shareTitle
                        else mTitle)
                .setDes(action.shareDescription ?: "")
                .setImgUrl(action.shareImage ?: "")
                .setUrl(action.data)
                .setShareType(if (params.shareType == 5) 5 else 6)
                .create()
                .show()
    }
}
