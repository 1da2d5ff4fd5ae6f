/*
 * Shows the detail page for one goods item. It reads the goods id from the launching intent, asks
 * EcIndexVm for the item, and maps the Loading, Success and Failure states onto the multi-status
 * root layout. A successful result fills the banner, price, stock and shipping texts, binds the
 * shop, detail and cart widgets, and refreshes the item's record in the local shop-cart store. The
 * top bar is built in code and starts fully transparent, then fades in as the page scrolls, while
 * overlay close and share buttons show only at the very top. EventBus goods-number events rebind
 * the cart widget and play an add-to-cart animation.
 */
package cn.welverex.lzm.ec.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.initData
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SimpleTitleBar
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.shopCartDrawable
import cn.welverex.lzm.ec.ui.weidge.GoodsDetailShopInfoView
import cn.welverex.lzm.ec.ui.weidge.GoodsDetailShoppingCartView
import cn.welverex.lzm.ec.ui.weidge.GoodsDetailView
import cn.welverex.lzm.ec.ui.weidge.UserEvaluationView
import cn.welverex.lzm.ec.utils.ShopCartUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The route path is repeated as a literal in both lunch helpers, so changing it here needs the
 * same change there.
 */
@Route(path = "/ec/GoodsDetailActivity")
class GoodsDetailActivity : MultipleStatusBaseAty() {

    /**
     * Set only by a successful load. onShare returns early while it is null, and changeGoodsNum
     * rebinds the cart only when it is set.
     */
    private var goodsDetail: GoodsDetail? = null
    /**
     * Rebuilt from each successful detail and used to update the shop-cart record.
     */
    private var goodsInfo: GoodsInfo? = null

    /**
     * Reset in every onResume, and onPause reports the elapsed milliseconds, so each reported
     * duration covers one resumed span.
     */
    private var startTime = 0L

    private lateinit var topBarWrapper: QMUITopBarWrapper

    private val ecIndexVm: EcIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }

    /**
     * Read once from the intent. A missing extra yields 0, which is then used for the request, the
     * events and sharing.
     */
    private val goodsId: Int by lazy {
        intent.getIntExtra("goodsId", 0)
    }

    /**
     * This is a plain Lazy, not a delegate. The click event fires only when value is first read in
     * onResult, so it is reported at most once per Activity instance even though data reloads on
     * every onStart.
     */
    private val eventCollect = lazy { EventCollectUtil.onViewClick(this, "mall_goods_detail", goodsId) }


    override fun getLayoutRes(): Int = R.layout.ec_activity_goods_detail

    /**
     * The loading view is a full-size layout with a placeholder background and a title bar that
     * shows only a back icon, so the user can still leave while loading.
     */
    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        val relativeLayout = RelativeLayout(this)
        relativeLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val titleBar = SimpleTitleBar(this)
        titleBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleBar.setClose(R.drawable.ec_svg_navigation_back.toDrawable(this, R.color.c12))
        titleBar.setShowTitle(false)
        relativeLayout.addView(titleBar)


        relativeLayout.setBackgroundResource(R.mipmap.ec_goods_detail_loading)
        rootView.setLoadingView(relativeLayout)
    }

    /**
     * Reports the browse and integral events once per setup, passing the goods id as a string.
     */
    override fun setup() {
        super.setup()
        EventPointModelUtil.loadEventPointReportNew(3047, "GoodsBrowse", goodsId.toString())
        EventPointModelUtil.loadIntegralAdd(3047)
    }


    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }


    /**
     * Reloads on every onStart, so returning from another screen refetches the detail and
     * refreshes the price, stock and cart widgets.
     */
    override fun onStart() {
        super.onStart()
        rootView.reLoadData()
    }

    override fun onPause() {
        super.onPause()
        EventCollectUtil.onEventValueTime(this, "product_detail_time", goodsId, System.currentTimeMillis() - startTime)
    }

    /**
     * Each call observes a new LiveData from loadItemInfo. A Success that carries null data still
     * ends in the error view through onResult.
     */
    override fun loadData() {
        ecIndexVm.loadItemInfo(goodsId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onResult(true, it.data, "")
                ResourceState.Failure -> onResult(false, null, it.message)
                ResourceState.Loading -> rootView.showLoading()
            }
        })
    }

    companion object {
        /**
         * Plain navigation. The overload below navigates for a result with a request code, and
         * both put goodsId under the key the lazy goodsId reads.
         */
        fun lunch(context: Context, goodsId: Int) {
            val aRouter = ARouterUtil.getARouter().build("/ec/GoodsDetailActivity")
            aRouter.withInt("goodsId", goodsId)
            aRouter.navigation(context)
        }

        fun lunch(context: Activity, goodsId: Int, requestCode: Int) {
            val aRouter = ARouterUtil.getARouter().build("/ec/GoodsDetailActivity")
            aRouter.withInt("goodsId", goodsId)
            aRouter.navigation(context, requestCode)
        }
    }

    /**
     * The top bar's center title, back button and right text are built in code and then wrapped in
     * QMUITopBarWrapper, so later code changes their alpha, title and icons together.
     */
    override fun initView() {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val bgColor = R.color.c9
        val backIcon = CommonR.mipmap.navigation_back_black
        val rightTextColor = CommonR.color.c1

        // Title in the middle of the top bar, hidden until data arrives
        val centerText = TextView(this)
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerText.text = ""
        centerText.visibility = View.GONE
        // Caps the title at half the screen width, on one line with an end ellipsis, so long names
        // do not push into the side views.
        centerText.maxWidth = getScreenWidth() / 2
        centerText.ellipsize = TextUtils.TruncateAt.END
        centerText.maxLines = 1
        topBar.setCenterView(centerText)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIcon)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, rightTextColor))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // A failed color lookup is only logged and leaves the bar with its default background.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        topBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topBarWrapper = QMUITopBarWrapper(backButton, centerText, rightText, topBar)
        // Replaces the right text slot with a share icon that calls the same onShare as the
        // overlay share button.
        topBarWrapper.replaceRightText2Image(this, R.drawable.ec_svg_share.toDrawable(this, R.color.c12), View.OnClickListener { onShare() })
        topBarWrapper.resetLeftDrawable(R.drawable.ec_svg_navigation_back.toDrawable(this, R.color.c12))

        // The bar starts invisible, and the scroll listener below raises its alpha.
        topBarWrapper.setAlpha(0f)

        val tvDiscount = findViewById<TextView>(R.id.tvDiscount)
        // Strike-through is added to the original price's other paint flags.
        tvDiscount.paint.flags = tvDiscount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            // Fade the top bar in while scrolling down
            val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
            // Alpha is scrollY divided by the status bar height plus the bar height. For example,
            // with a 24px status bar and a 56px bar the divisor is 80, so scrollY 40 gives 0.5;
            // past 80 the value exceeds 1.
            topBarWrapper.setAlpha(scrollY * 1.0f / (QMUIDisplayHelper.getStatusBarHeight(this) + titleBar.height))
            val ivClose = findViewById<QMUIAlphaImageButton>(R.id.ivClose)
            // The overlay buttons show only at exactly scrollY 0, and any scroll hides them while
            // the fading bar takes over.
            ivClose.visibility = if (scrollY == 0) View.VISIBLE else View.INVISIBLE
            val ivShare = findViewById<QMUIAlphaImageButton>(R.id.ivShare)
            ivShare.visibility = if (scrollY == 0) View.VISIBLE else View.INVISIBLE
        }

        val banner = findViewById<Banner<*, *>>(R.id.banner)
        banner.addBannerLifecycleObserver(this)
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The position is zero-based, so the third of five real pages shows "3/5".
            override fun onPageSelected(position: Int) {
                val realCount = findViewById<Banner<*, *>>(R.id.banner).realCount
                val tvIndicator = findViewById<TextView>(R.id.tvIndicator)
                tvIndicator.text = "${position + 1}/${realCount}"
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener { onBackPressed() }
        findViewById<QMUIAlphaImageButton>(R.id.ivShare).setOnClickListener { onShare() }
        val userEvaluation = findViewById<UserEvaluationView>(R.id.userEvaluation)
        userEvaluation.onClick {
            EvaluationListAty.lunch(this, goodsId, "")
        }
    }

    private fun onShare() {
        // The first comma-separated banner URL becomes the share image, so "a.jpg,b.jpg" gives
        // "a.jpg". A null bannerImg gives an empty string.
        val detail = goodsDetail ?: return
        val imgUrl = detail.bannerImg?.split(',')?.get(0) ?: ""
        ShareDialog.Builder(this)
                .setTitle(detail.goodsName)
                .setDes(detail.description)
                .setImgUrl(imgUrl)
                .setId(goodsId)
                .setShopType(11)
                .setShareType(1)
                .create().show()
    }

    private fun onResult(success: Boolean, data: GoodsDetail?, msg: String?) {
        if (success && data != null) {
            rootView.showContent()
            // Reading value here triggers the one-time click report.
            eventCollect.value
            goodsDetail = data
            val info = GoodsInfo(data)
            goodsInfo = info
            // Clears the replies of the evaluation content in place before binding. A null
            // evalInfo is passed through as null.
            findViewById<UserEvaluationView>(R.id.userEvaluation).setData(this, data.evalInfo?.apply { traEvalContent?.replies = emptyList() })
            // A null bannerImg gives an empty list, but a non-null empty string splits into one
            // empty entry, which also hides the indicator.
            val bannerUris = data.bannerImg?.split(',') ?: listOf()
            val banner = findViewById<Banner<*, *>>(R.id.banner)
            banner.initData(bannerUris, true)
            // The indicator shows only for two or more images, and its text starts at the first
            // page.
            if (bannerUris.isEmpty() || bannerUris.size == 1) {
                findViewById<TextView>(R.id.tvIndicator).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvIndicator).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tvIndicator).text = "1/${bannerUris.size}"
            findViewById<TextView>(R.id.tvName).text = data.goodsName
            findViewById<TextView>(R.id.tvDetail).text = data.description
            // The discount price is the main price, and the sale price goes into tvDiscount, which
            // initView struck through.
            findViewById<TextView>(R.id.tvPrice).text = data.discountPrice.toYuan()
            findViewById<TextView>(R.id.tvDiscount).text = data.salePrice.toPrice()
            findViewById<TextView>(R.id.tvSales).text = "已售 ${data.sales}"
            // A stock of zero or below shows a fixed label instead of the remaining count.
            findViewById<TextView>(R.id.tvStock).text = if (data.stock <= 0) "已售罄" else "剩余库存 ${data.stock}"

            topBarWrapper.resetCenterText(data.goodsName)
            // An empty description hides the detail text and makes the divider INVISIBLE, so its
            // space stays in the layout.
            if (data.description.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                findViewById<View>(R.id.viewLine).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            }

            // A fee of exactly 0.0 gives the free-shipping label. Otherwise the fee is shown,
            // followed by the threshold part only when freeShippingAmount is non-zero; for
            // example, a fee of 5.0 with a threshold of 99 produces both parts.
            findViewById<TextView>(R.id.tvPost).text = StringBuilder().apply {
                if (data.deliveryFee == 0.0) {
                    append("免运费")
                } else {
                    append(data.deliveryFee.toPrice(prefix = "运费"))
                    if (data.freeShippingAmount != 0) {
                        append(data.freeShippingAmount.toPrice(prefix = "   满", suffix = "免运费"))
                    }
                }
            }.toString()
            val stateCode = data.shopStatus
            //加入ShopCartItemDb
            val db = ShopCartItemDb.getShopCartItem(info)
            db.reset(info)
            db.setStatus(stateCode)
            ShopCartItemDb.save(db)


            // Each of the three widgets receives the same loaded detail.
            findViewById<GoodsDetailShopInfoView>(R.id.viewShopInfo).bind(data)
            findViewById<GoodsDetailView>(R.id.flContent).bind(data)
            findViewById<GoodsDetailShoppingCartView>(R.id.viewCart).bind(data)
        } else {
            rootView.showError()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        // Events are ignored until content is shown and unless the action string matches.
        if (!rootView.contentViewShowed) return
        if (evt.action != "goods_num_change") return
        val data = evt.data ?: return
        // The rebind from the stored detail happens only for the cart-dialog source, while the
        // animation below can run for any source.
        if (data.from == ChangeGoodsNumEvt.FROM_CHART_DIALOG) {
            goodsDetail?.let {
                findViewById<GoodsDetailShoppingCartView>(R.id.viewCart).bind(it)
            }
        }
        // A screen that is not at least STARTED skips the animation, but the rebind above has
        // already happened.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            return
        }
        val addView = data.addView
        val x = data.x
        val y = data.y
        // A supplied view is preferred. Coordinates are used only when both are present and are
        // truncated by toInt.
        if (addView != null) {
            ShopCartUtil.animate(this, addView, findViewById<GoodsDetailShoppingCartView>(R.id.viewCart).clCart, shopCartDrawable)
        } else if (x != null && y != null) {
            ShopCartUtil.animate(this, findViewById<GoodsDetailShoppingCartView>(R.id.viewCart).clCart, shopCartDrawable, x.toInt(), y.toInt())
        }
    }

    override fun useEvent(): Boolean = true

    /**
     * The page finishes only when the order screen returns RESULT_OK for ORDER_REQUEST_CODE, and
     * any other result keeps it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GoodsOrderActivity.ORDER_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

}
