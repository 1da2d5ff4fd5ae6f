/*
 * Shows the detail screen for one goods item: it reads a goods id from the launching intent, loads
 * that item's detail through EcIndexVm and fills the banner, texts, price, stock and cart controls
 * only when the result's id matches the current one. onStart and onNewIntent both call
 * rootView.reLoadData, and onNewIntent first clears the cached id so the new intent's id is read.
 * The loaded GoodsDetail is kept for sharing, while a GoodsInfo built from it updates the local
 * cart record in ShopCartItemDb and drives the add or specification controls. EventBus handlers
 * for cart clearing and quantity changes refresh the cart bar and controls, but only once content
 * is shown. Scrolling fades in the top bar and hides the floating close and share buttons.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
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
import cn.welverex.lzm.ec.const_.INVALID_DATA
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.realGoodsNum
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.AddGoodView
import cn.welverex.lzm.ec.ui.weidge.addDrawable
import cn.welverex.lzm.ec.ui.weidge.FoodsShoppingCartViewWithDialog
import cn.welverex.lzm.ec.ui.weidge.GoodsDetailView
import cn.welverex.lzm.ec.ui.weidge.GoodsSpecificationsView
import cn.welverex.lzm.ec.ui.weidge.UserEvaluationView
import cn.welverex.lzm.ec.utils.ShopCartUtil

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

@Route(path = "/ec/FoodDetailActivity")
@Suppress("RECEIVER_NULLABLE_TYPE_BOUND_BY_JAVA_TYPE")
class FoodDetailActivity : MultipleStatusBaseAty() {

    /**
     * Created lazily on first use in loadData and scoped to this activity through
     * ViewModelProviders.
     */
    private val ecIndexVm: EcIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }
    /**
     * Assigned in initView; onResult and the scroll listener read it, so neither may run before
     * initView.
     */
    private lateinit var topBarWrapper: QMUITopBarWrapper
    /**
     * Built in onResult from a matching successful load; while it is null, setGoodsNum and both
     * event handlers change no controls.
     */
    private var goodsInfo: GoodsInfo? = null
    private var mGoodsDetail: GoodsDetail? = null   //这玩意用来拿分享数据
    /**
     * INVALID_DATA means the id has not yet been read from the intent; getGoodsId replaces it on
     * first call.
     */
    private var goodsId: Int = INVALID_DATA
    /**
     * Set in onResume so that onPause can report the milliseconds spent on screen since then.
     */
    private var startTime: Long = 0L

    /**
     * Reads the "goodsId" extra once and caches it; a missing extra gives 0, which is cached like
     * any other id unless it equals INVALID_DATA.
     */
    private fun getGoodsId(): Int {
        if (goodsId == INVALID_DATA) {
            goodsId = intent.getIntExtra("goodsId", 0)
        }
        return goodsId
    }

    companion object {
        /**
         * Navigates through ARouter to the route declared on this class, putting the id under the
         * "goodsId" key that getGoodsId reads.
         */
        fun lunch(context: Context, goodsId: Int) {
            ARouterUtil.getARouter().build("/ec/FoodDetailActivity").apply {
                this.withInt("goodsId", goodsId)
            }.navigation(context)
        }

        /**
         * Same navigation with a request code, so the caller receives the RESULT_OK that
         * onBackPressed sets.
         */
        fun lunch(context: Activity, goodsId: Int, code: Int) {
            ARouterUtil.getARouter().build("/ec/FoodDetailActivity").apply {
                this.withInt("goodsId", goodsId)
            }.navigation(context, code)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.ec_activity_food_detail
    }

    /**
     * Replaces the loading view with a full-size layout holding a title-less bar with a back
     * drawable over a placeholder background.
     */
    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        val view = RelativeLayout(this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val bar = SimpleTitleBar(this)
        bar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        bar.setClose(toDrawable(R.drawable.ec_svg_navigation_back, this, R.color.c12))
        bar.setShowTitle(false)
        view.addView(bar)
        view.setBackgroundResource(R.mipmap.ec_goods_detail_loading)
        rootView.loadingView = view
    }

    /**
     * Reports the browse point with the current goods id as a string, so the intent must already
     * carry the id.
     */
    override fun setup() {
        super.setup()
        EventPointModelUtil.loadEventPointReportNew(3047, "GoodsBrowse", "${getGoodsId()}")
        EventPointModelUtil.loadIntegralAdd(3047)
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    override fun onStart() {
        super.onStart()
        // Reloads on each start, so coming back from another screen refreshes stock, price and
        // cart counts.
        rootView.reLoadData()
    }

    override fun onPause() {
        super.onPause()
        // Elapsed time is current time minus the startTime set in onResume, in milliseconds.
        EventCollectUtil.onEventValueTime(this, "product_detail_time", getGoodsId(), System.currentTimeMillis() - startTime)
    }


    override fun useEvent(): Boolean {
        return true
    }

    /**
     * 重置goodsId，并按新的intent重新加载
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Clearing the cached id and replacing the intent must both happen before reloading; with
        // either step missing, getGoodsId would return the old id and onResult would drop the new
        // result.
        this.goodsId = INVALID_DATA
        this.intent = intent
        rootView.reLoadData(false, true, 0)
    }

    override fun onBackPressed() {
        // While content is shown, the cart view handles back first; if it consumes the press, the
        // activity stays open. The short-circuit skips the lookup when content is hidden.
        if (rootView.contentViewShowed && findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).onBackPress()) {
            return
        }
        // Sets RESULT_OK before finishing, so a caller started with a request code always receives
        // it on back.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun loadData() {
        // Only Success and Failure reach onResult; any other state, such as loading, is ignored.
        ecIndexVm.loadItemInfo(getGoodsId()).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> onResult(true, resource.data, "")
                ResourceState.Failure -> onResult(false, null, resource.message)
                else -> {
                }
            }

        })
    }


    override fun initView() {

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val backIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val textColor = cn.welverex.lzm.common.R.color.c1
        val bgColor = cn.welverex.lzm.common.R.color.c11

        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = ""
        centerView.visibility = View.GONE
        // The centre title is capped at half the screen width and ellipsized to a single line.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        titleBar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp button with 10dp padding on every side leaves a 20dp area for the icon.
        backButton.layoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIcon)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, textColor))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failed colour lookup or status-bar call is printed and skipped, so the screen still
        // opens.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topBarWrapper = QMUITopBarWrapper(backButton, centerView, rightText, titleBar)
        // The bar starts fully transparent and only becomes visible through the scroll listener.
        topBarWrapper.setAlpha(0f)
        topBarWrapper.setBackgroundResource(R.color.c9)
        topBarWrapper.resetLeftDrawable(toDrawable(R.drawable.ec_svg_navigation_back, this, R.color.c12))
        topBarWrapper.replaceRightText2Image(this, toDrawable(R.drawable.ec_svg_share, this, R.color.c12), View.OnClickListener {
            onShare()
        })
        // Strike-through marks the original price; the paint keeps its other flags.
        findViewById<TextView>(R.id.tvDiscount).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
        // Alpha is scrollY divided by status bar height plus title bar height: with 24px and 56px,
        // a scrollY of 40 gives 0.5. Beyond 80 the value exceeds 1 and is passed unclamped.
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            topBarWrapper.setAlpha(scrollY * 1f / (QMUIDisplayHelper.getStatusBarHeight(this) + findViewById<QMUITopBarLayout>(R.id.titleBar).height))
            // The floating close and share buttons show only within the first 10px of scroll,
            // where the top bar is still nearly transparent.
            findViewById<QMUIAlphaImageButton>(R.id.ivClose).visibility = if (scrollY <= 10) View.VISIBLE else View.INVISIBLE
            findViewById<QMUIAlphaImageButton>(R.id.ivShare).visibility = if (scrollY <= 10) View.VISIBLE else View.INVISIBLE
        }

        findViewById<QMUIAlphaImageButton>(R.id.ivClose).visibility = View.VISIBLE
        findViewById<QMUIAlphaImageButton>(R.id.ivShare).visibility = View.VISIBLE
        // Close goes through onBackPressed, so the cart dialog check and RESULT_OK both apply.
        findViewById<QMUIAlphaImageButton>(R.id.ivClose).setOnClickListener {
            onBackPressed()
        }

        findViewById<QMUIAlphaImageButton>(R.id.ivShare).setOnClickListener { onShare() }
        findViewById<UserEvaluationView>(R.id.userEvaluation).onClick {
            EvaluationListAty.lunch(this, getGoodsId(), "")
        }

        findViewById<Banner<*, *>>(R.id.banner).addBannerLifecycleObserver(this)
        findViewById<Banner<*, *>>(R.id.banner).addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Positions are zero-based, so page 0 of 3 shows "1/3"; the count comes from
            // getRealCount.
            override fun onPageSelected(position: Int) {
                val count = findViewById<Banner<*, *>>(R.id.banner).getRealCount()
                findViewById<TextView>(R.id.tvIndicator).text = "${position + 1}/$count"
            }
        })
    }

    /**
     * 分享
     */
    private fun onShare() {
        // Does nothing until a detail has loaded. The first comma-separated banner URL becomes the
        // share image; a null bannerImg gives an empty image URL.
        mGoodsDetail?.apply {
            val banners = this.bannerImg?.split(",") ?: arrayListOf("")
            val shareUrl = banners[0]
            ShareDialog.Builder(this@FoodDetailActivity)
                    .setTitle(goodsName)
                    .setDes(description)
                    .setImgUrl(shareUrl)
                    .setId(getGoodsId())
                    .setShopType(22)
                    .setShareType(1)
                    .create().show()
        }
    }

    /**
     * Lazy, so the click event is reported once per activity instance, on first access in
     * onResult; later reloads do not report again.
     */
    private val eventCollect by lazy {
        EventCollectUtil.onViewClick(this, "shop_goods_detail", getGoodsId())
    }

    private fun onResult(success: Boolean, data: GoodsDetail?, message: String?) {
        if (success && data != null) {
            // Drops results for any other id, such as an older request still answering after
            // onNewIntent switched items; no error view is shown then.
            if (data.goodsId != getGoodsId()) {
                return
            }
            rootView.showContent()

            // Reading the lazy value is what triggers the one-time report.
            eventCollect

            mGoodsDetail = data
            val goodsInfo = GoodsInfo(data)
            this.goodsInfo = goodsInfo
            // Replies of the text evaluation are set to an empty list on the loaded object itself
            // before it is displayed.
            findViewById<UserEvaluationView>(R.id.userEvaluation).setData(this, data.evalInfo?.apply { traEvalContent?.replies = listOf() })
            // No bannerImg gives no images. split always returns at least one element, so one image
            // hides the indicator.
            val imgData = data.bannerImg?.split(",") ?: listOf()
            findViewById<Banner<*, *>>(R.id.banner).initData(imgData, true)
            if (imgData.isNullOrEmpty() || imgData.size == 1) {
                findViewById<TextView>(R.id.tvIndicator).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvIndicator).visibility = View.VISIBLE
            }
            // The indicator text is set even when it is hidden, so it reads "1/n" once it becomes
            // visible.
            findViewById<TextView>(R.id.tvIndicator).text = "1/" + imgData.size
            findViewById<TextView>(R.id.tvName).text = data.goodsName
            findViewById<TextView>(R.id.tvDetail).text = data.description
            findViewById<TextView>(R.id.tvPrice).text = data.discountPrice.toYuan()
            findViewById<TextView>(R.id.tvDiscount).text = data.salePrice.toPrice()
            findViewById<TextView>(R.id.tvSales).text = StringBuilder().apply {
                append("已售 ${data.sales}")
                // The purchase limit is appended only when it is positive; 0 or less means no
                // limit text.
                if (data.limitNum > 0) {
                    append("   限${data.limitNum}份")
                }
            }.toString()
            // Zero or negative stock shows the sold-out text instead of a count.
            findViewById<TextView>(R.id.tvStock).text = if (data.stock <= 0) "已售罄" else "剩余库存 ${data.stock}"
            topBarWrapper.resetCenterText(data.goodsName)

            val goodsStatus = data.shopStatus   //1-营业中 2-休息中
            // Fetches the local cart record for this goods, refreshes it from the new info, passes
            // the stored count through realGoodsNum and sets the shop status. It is saved before
            // bind and setGoodsNum, which read the cart again.
            val shopCartItem = ShopCartItemDb.getShopCartItem(goodsInfo).apply {
                this.reset(goodsInfo)
                this.goodsNum = goodsInfo.realGoodsNum(goodsNum)
                this.status = goodsStatus
            }
            ShopCartItemDb.save(shopCartItem)
            if (data.description.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvDetail).visibility = View.GONE
                findViewById<View>(R.id.viewLine).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvDetail).visibility = View.VISIBLE
                findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            }

            // The cart bar treats only status 1 as open.
            findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).shopOpening = data.shopStatus == 1
            findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).bind(data.shopId, goodsInfo)
            // Tags quantity changes from this view as FROM_ACTIVITY, so changeGoodsNum refreshes
            // only the cart bar for them.
            findViewById<AddGoodView>(R.id.viewAdd).from = ChangeGoodsNumEvt.FROM_ACTIVITY
            setGoodsNum()
            findViewById<GoodsDetailView>(R.id.flContent).bind(data)


        } else {
            // Reached on failure or on success with null data.
            rootView.showError()
        }


    }

    /**
     * With shop status 1 and positive stock, multi-spec goods show the specification view with
     * their cart count and other goods show the add view bound to their cart item. Status 2 or
     * zero stock hides both. Any other case, such as negative stock while open, leaves visibility
     * unchanged.
     */
    private fun setGoodsNum() {
        goodsInfo?.apply goodsInfo@{
            if (this@goodsInfo.shopStatus == 1 && this@goodsInfo.stock > 0) {
                //营业 并且有库存
                if (this@goodsInfo.hasMultiSpecs) {
                    val goodsNum = ShopCartItemDb.getFoodCount(this@goodsInfo)
                    findViewById<GoodsSpecificationsView>(R.id.viewSpecifications).tipCount(goodsNum, this@goodsInfo)
                    findViewById<GoodsSpecificationsView>(R.id.viewSpecifications).visibility = View.VISIBLE
                    findViewById<AddGoodView>(R.id.viewAdd).visibility = View.GONE
                } else {
                    val shopCartItem = ShopCartItemDb.getShopCartItem(this@goodsInfo)
                    findViewById<AddGoodView>(R.id.viewAdd).bind(shopCartItem)
                    findViewById<AddGoodView>(R.id.viewAdd).visibility = View.VISIBLE
                    findViewById<GoodsSpecificationsView>(R.id.viewSpecifications).visibility = View.GONE
                }

            } else if (this@goodsInfo.shopStatus == 2 || this@goodsInfo.stock == 0) {
                findViewById<GoodsSpecificationsView>(R.id.viewSpecifications).visibility = View.GONE
                findViewById<AddGoodView>(R.id.viewAdd).visibility = View.GONE
            }
        }


    }

    /**
     * Ignored until content is shown and unless the action is "clear_cart"; then it refreshes the
     * cart bar and recomputes the controls from the cleared cart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: BaseEvent<Any>) {
        if (!rootView.contentViewShowed) {
            return
        }
        if (evt.action != "clear_cart") {
            return
        }
        val goodsInfo = this.goodsInfo
        if (goodsInfo != null) {
            findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).refresh(goodsInfo.shopId, goodsInfo)
            setGoodsNum()
        }

    }

    /**
     * Ignored until content is shown and unless the action is "goods_num_change". FROM_ACTIVITY
     * refreshes only the cart bar; FROM_CHART_DIALOG also reruns setGoodsNum, since the count
     * changed outside this screen's add view. Other sources refresh nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        if (!rootView.contentViewShowed) {
            return
        }
        if (evt.action != "goods_num_change") {
            return
        }

        val data = evt.data
        if (data != null) {
            when (data.from) {
                ChangeGoodsNumEvt.FROM_ACTIVITY -> {
                    goodsInfo?.apply {
                        findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).refresh(this.shopId, this)
                    }

                }
                ChangeGoodsNumEvt.FROM_CHART_DIALOG -> {
                    goodsInfo?.apply {
                        findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).refresh(this.shopId, this)
                        setGoodsNum()
                    }
                }
            }
            // When the event carries the tapped view, an add animation runs from that view to the
            // cart icon, whatever the source.
            if (data.addView != null) {
                val cartView = findViewById<FoodsShoppingCartViewWithDialog>(R.id.viewShoppingCartWithDialog).cartView
                ShopCartUtil.animate(this, data.addView!!, cartView, addDrawable)
            }
        }
    }


}
