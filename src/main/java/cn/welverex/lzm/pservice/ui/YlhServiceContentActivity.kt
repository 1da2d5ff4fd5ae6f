/*
 * Shows one detail page, either a service menu's content or a news item, whose HTML body is
 * rendered in the WebView under a title and a publish time. The id extras picked in setup decide
 * which PServiceVm call loadDetail observes. Each successful result fills the same views and the
 * top bar title. Pull-to-refresh calls loadDetail again, and the share button in the top bar
 * builds its dialog from the loaded id, title and cover image.
 */
package cn.welverex.lzm.pservice.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.webview.HtmlWebView
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.ServiceNewsDetailEntity
import cn.welverex.lzm.pservice.data.dto.SimpleContentEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_service_content_ylh.*

/**
 * 服务内容 / 资讯详情页
 */
class YlhServiceContentActivity : BaseActivity(), OnRefreshListener {


    // Set only when a news detail loads successfully.
    private var newsDetail: ServiceNewsDetailEntity? = null
    // Cover image URL of the loaded news item, passed to the share dialog; a menu load never sets
    // it.
    private var imgUrl: String? = null

    private lateinit var pServiceVm: PServiceVm
    // Zero means no menu id was supplied, and loadDetail then skips the menu request.
    private var mMenuId: Int = 0
    // Zero means no news id was supplied, and loadDetail then skips the news request.
    private var mInfoId: Int = 0

    // Shown in the top bar until a loaded entity's title replaces it.
    private var mTitle: String? = null

    // Lateinit, so initTopBarWrapper must run before loadDetail or the share click touches it.
    private lateinit var topbarWrapper: QMUITopBarWrapper

    companion object {
        /**
         * The three extra keys must match the ones setup reads, or the ids fall back to 0 and
         * nothing loads.
         */
        fun lunch(context: Context, menuId: Int, title: String?, infoId: Int) {
            val intent = Intent(context, YlhServiceContentActivity::class.java).apply {
                putExtra("INTENT_KEY_PLATFORM_SERVICE_ID", menuId)
                putExtra("INTENT_KEY_PLATFORM_SERVICE_TITLE", title)
                putExtra("INTENT_KEY_PLATFORM_NEWS_ID", infoId)
            }
            context.startActivity(intent)
        }
    }

    // The order matters here: the top bar is built and the ids are read before loadDetail uses
    // both.
    override fun setup() {
        setContentView(R.layout.activity_service_content_ylh)

        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)
        initTopBarWrapper()

        // getIntExtra returns 0 for a missing key, the same value loadDetail treats as no id.
        if (intent != null) {
            mMenuId = intent.getIntExtra("INTENT_KEY_PLATFORM_SERVICE_ID", 0)
            mTitle = intent.getStringExtra("INTENT_KEY_PLATFORM_SERVICE_TITLE")
            mInfoId = intent.getIntExtra("INTENT_KEY_PLATFORM_NEWS_ID", 0)
        }

        wv.settings.apply {
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        }
        // Tracks page loading through the progress bar rather than through the WebView's own
        // state.
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // At 100 percent the progress bar and the loading image are hidden and the WebView
                // is made visible.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    wv.visibility = View.VISIBLE

                    ivHtmlLoading.visibility = View.GONE
                }
            }
        }
        srlServiceContent.setRefreshHeader(LzmRefreshHeader(this))
        // Load-more stays off because the page has a single item and no further pages.
        srlServiceContent.setEnableLoadMore(false)
        srlServiceContent.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        srlServiceContent.setOnRefreshListener(this)
        loadDetail()
    }

    // The WebView is destroyed after the superclass teardown so it releases its resources with the
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        if (wv != null) {
            wv.destroy()
        }
    }

    // Both branches run independently, so each nonzero id starts its own request and its own
    // observer.
    private fun loadDetail() {
        if (mMenuId != 0) {
            topbarWrapper.centerTextView.text = mTitle
            pServiceVm.getServiceContent(mMenuId).observe(this, Observer {
                // Only the Success state is handled; any other state leaves the views as they
                // were.
                when (it.state) {
                    ResourceState.Success -> {
                        onMenuContent(true, it.data, it.message)
                    }
                }
            })
            // Refresh is turned off for menu content, so only news pages can be pulled to refresh.
            srlServiceContent.setEnableRefresh(false)
            srlServiceContent.setEnableLoadMore(false)
        }

        if (mInfoId != 0) {
            topbarWrapper.centerTextView.text = mTitle

            pServiceVm.loadYlhServiceNewsDetail(mInfoId).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        onServiceNewsDetail(true, it.data, it.message)
                    }
                }
            })
        }
    }

    // Fills the title, time and HTML body, but leaves newsDetail and imgUrl untouched, so a later
    // share has no image from this path.
    private fun onMenuContent(success: Boolean, entity: SimpleContentEntity?, msg: String?) {
        if (success && entity != null) {
            wv.loadHtml(entity.content)
            tvTitle.text = entity.title
            tvTime.text = TimeUtil.formatDataAccurateSecond(entity.publishTime)

            topbarWrapper.resetCenterText(entity.title)

        }
    }

    // Besides filling the views, stores the entity and its cover image for the share dialog.
    private fun onServiceNewsDetail(success: Boolean, entity: ServiceNewsDetailEntity?, msg: String?) {
        if (success && entity != null) {
            newsDetail = entity
            wv.loadHtml(entity.content)
            tvTitle.text = entity.title
            tvTime.text = TimeUtil.formatDataAccurateSecond(entity.publishTime)

            topbarWrapper.resetCenterText(entity.title)

            imgUrl = entity.coverImg
        }
    }

    // The indicator is closed at once, before the reload, so it never waits for the new data.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshLayout.finishRefresh()
        loadDetail()
    }

    // Builds the top bar: a centered title, a back button on the left and a right-hand view that
    // ends up as the share icon.
    private fun initTopBarWrapper() {
        val context: Context = this
        val centerView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.platform_service_all_service)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, for example 540 px on a 1080 px screen, and
            // ends longer text with an ellipsis.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        titleBar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(context).apply {
            // A 40 dp square with 10 dp padding on every side leaves a 20 dp icon inside a larger
            // touch target.
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Starts hidden with empty text; replaceRightText2Image below puts the share image in this
        // slot.
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If looking up or applying the color throws, the stack trace is printed and setup
        // continues with the default bar color.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs outside the try block, so the dark status bar icons are set even when the color
        // step fails.
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topbarWrapper = QMUITopBarWrapper(backButton, centerView, rightText, titleBar)
        topbarWrapper.replaceRightText2Image(context, toDrawable(R.drawable.ec_svg_share, context, R.color.c12),
                View.OnClickListener {
                    // The click is ignored when neither id was supplied, since the dialog would
                    // then have no id to share.
                    if (mMenuId == 0 && mInfoId == 0) {
                        return@OnClickListener
                    }
                    // The menu id takes priority, with share type 7 for menu content and 8 for
                    // news; a blank title is passed as an empty string.
                    ShareDialog.Builder(this)
                            .setTitle(if (!TextUtils.isEmpty(tvTitle.text.toString().trim())) tvTitle.text.toString().trim() else "")
                            .setId(if (mMenuId != 0) mMenuId else mInfoId)
                            .setShareType(if (mMenuId != 0) 7 else 8)
                            .setImgUrl(imgUrl)
                            .create()
                            .show()
                })
    }
}
