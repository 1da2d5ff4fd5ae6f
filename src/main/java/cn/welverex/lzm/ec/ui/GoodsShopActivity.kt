/*
 * Shows one shop's page: a header with cover, logo, score, notice and status banner, a coupon
 * strip, a two-column grid of the shop's goods, and a top bar with back, share and cart icons
 * whose tint and title follow the collapsing app bar. Each onStart reloads the status layout,
 * which runs loadData; it turns the view model's LiveData shop request into a suspend call and
 * hands the result to onShopInfo. onShopInfo fills the header, syncs every good into
 * ShopCartItemDb, refills indexGoods for the adapter and requests coupons. The cart badge is
 * recounted from the database after each load and on EventBus goods-number events, which can also
 * play a fly-to-cart animation. shopId is cached from the intent and cleared in onNewIntent so a
 * reused instance reads the new shop.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.changeSvgColor
import cn.welverex.lzm.common.util.addStatusBarTopMargin
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.DotImageView2
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SimpleTitleBar
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.MallGoodsAdapter
import cn.welverex.lzm.ec.const_.INVALID_DATA
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.GoodsItem
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.ShopInfoDialog
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.shopCartDrawable
import cn.welverex.lzm.ec.utils.ShopCartUtil

import coil.load

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.android.synthetic.main.activity_goods_shop.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Same path string that lunch builds, so ARouter resolves both to this activity.
 */
@Route(path = "/ec/GoodsShopActivity")
class GoodsShopActivity : MultipleStatusBaseAty(), View.OnClickListener {
    /**
     * Built in setMyTitleBar during initView; being lateinit, any use before that throws.
     */
    private lateinit var myTopBar: QMUITopBarWrapper
    /**
     * Set only by onShopInfo after the id check; while null the share button does nothing and the
     * collapsed title stays empty.
     */
    private var shopInfoEntity: ShopInfo? = null
    /**
     * Set in onResume and read in onPause to report how many milliseconds the page was in the
     * foreground.
     */
    private var startTime: Long = 0
    /**
     * INVALID_DATA marks "not yet read from the intent"; getShopId fills it on first use.
     */
    private var shopId = INVALID_DATA
    /**
     * The same list instance is given to MallGoodsAdapter, so onShopInfo clears and refills it in
     * place rather than reassigning it.
     */
    private val indexGoods = mutableListOf<GoodsInfo>()
    private val ecIndexVm: EcIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }

    companion object {
        /**
         * Passes the id as the "shopId" extra, which getShopId reads back.
         */
        fun lunch(context: Context, shopId: Int) {
            ARouterUtil.getARouter().build("/ec/GoodsShopActivity")
                    .withInt("shopId", shopId)
                    .navigation(context)
        }
    }

    /**
     * Reads the extra only while the cache holds INVALID_DATA, falling back to 0 when the extra is
     * missing; after onNewIntent resets the cache, the next call reads the new intent.
     */
    private fun getShopId(): Int {
        if (INVALID_DATA == shopId) {
            shopId = intent.getIntExtra("shopId", 0)
        }
        return shopId
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_goods_shop
    }

    /** 自定义加载页面 */
    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        // Loading view is a full-size placeholder image with a title bar showing only a back
        // arrow, so the user can leave while the shop loads.
        val emptyView = RelativeLayout(this)
        emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        val simpleTitleBar = SimpleTitleBar(this)
        simpleTitleBar.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        simpleTitleBar.setClose(R.drawable.ec_svg_navigation_back.toDrawable(this, R.color.c11))
        simpleTitleBar.setShowTitle(false)
        emptyView.addView(simpleTitleBar)
        emptyView.setBackgroundResource(R.mipmap.ec_goods_shop_loading)
        rootView.setLoadingView(emptyView)
    }

    override fun setup() {
        super.setup()
        // Browse statistics are reported with the current shop id each time setup runs.
        EventPointModelUtil.loadEventPointReportNew(3046, "ShopBrowse", "${getShopId()}")
        EventCollectUtil.onEventValue(this, "mall_goods_list", getShopId())
    }

    override fun onResume() {
        super.onResume()
        startTime = System.currentTimeMillis()
    }

    override fun onStart() {
        super.onStart()
        // Reloads whenever the page becomes visible again, so cart and stock states changed
        // elsewhere are picked up.
        rootView.reLoadData()
    }

    override fun onPause() {
        super.onPause()
        // Elapsed time since the last onResume, in milliseconds.
        EventCollectUtil.onEventValueTime(this, "shop_view_time", getShopId(), System.currentTimeMillis() - startTime)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The cache is cleared before setIntent so getShopId reads the new intent's id during the
        // reload that follows.
        shopId = INVALID_DATA
        setIntent(intent)
        rootView.reLoadData(true)
    }

    /**
     * Holds the latest shop load; each loadData cancels the previous job, and onShopInfo also
     * drops responses whose shopId no longer matches.
     */
    private var loadJob: Job? = null
    override fun loadData() {
        loadJob?.cancel()
        // Runs on the main thread because LiveData.observe inside loadShopInfo must be called
        // there.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val resp = loadShopInfo(getShopId())
            launch(Dispatchers.Main.immediate) {
                // Success is derived from non-null data: a failure arrives as (null, message) and
                // leads to showError.
                onShopInfo(resp.first != null, resp.first, resp.second)
            }
        }
    }


    override fun initView() {
        // Title bar first, since it creates myTopBar and the cart button that later events use.
        setMyTitleBar()
        setListener()
        setRecyclerView()
    }

    private fun setMyTitleBar() {
        // Translucent status bar lets the header image draw beneath it; toolBar gets a top margin
        // for the status bar.
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        toolBar.addStatusBarTopMargin()

        // 标题栏: 居中标题、左侧返回、右侧文字
        val centerText = TextView(this).apply {
            // Centre title starts empty and GONE; the app-bar listener later passes the shop name
            // to resetCenterText. Width is capped at half the screen with one ellipsized line.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = ""
            visibility = View.GONE
            maxWidth = getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        myTitleBar.setCenterView(centerText)
        val backSize = dp2px(40)
        val backPadding = dp2px(10)
        // 40dp back button with 10dp padding on each side; it simply finishes the activity.
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(backSize, backSize).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            setPadding(backPadding, backPadding, backPadding, backPadding)
        }
        myTitleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // Placeholder right text, empty and hidden; it is cleared below by removeAllRightViews
        // before share and cart are added.
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@GoodsShopActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@GoodsShopActivity, 20), 0, QMUIDisplayHelper.dp2px(this@GoodsShopActivity, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val rightTextParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        myTitleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextParams)
        // Colour and status-bar changes are wrapped so a failure only logs and the page still
        // opens.
        try {
            myTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // Wrapper holds the back button, title, right text and bar; the apply block below works
        // through it.
        myTopBar = QMUITopBarWrapper(backButton, centerText, rightText, myTitleBar)
        QMUIStatusBarHelper.translucent(this)

        // 右侧分享与购物车按钮
        myTopBar.apply {
            // Right side is rebuilt in order share then cart, replacing the placeholder text.
            topBar.removeAllRightViews()
            val viewWidth = dp2px(40)
            val padding = dp2px(16)
            val ivShare = QMUIAlphaImageButton(this@GoodsShopActivity).apply {
                layoutParams = RelativeLayout.LayoutParams(viewWidth, viewWidth).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
                scaleType = ImageView.ScaleType.CENTER
                setImageDrawable(shareDrawable)
                setPadding(padding, 0, padding, 0)
                setOnClickListener {
                    // Share stays inert until the first successful load has set shopInfoEntity.
                    shopInfoEntity?.let {
                        ShareDialog.Builder(this@GoodsShopActivity)
                                .setTitle(it.shopName)
                                .setDes(it.announcement)
                                .setImgUrl(it.logoImg)
                                .setId(it.shopId)
                                .setShopType(11)
                                .setShareType(2)
                                .create()
                                .show()
                    }
                }
            }
            topBar.addRightView(ivShare, R.id.top_bar_right_icon1)
            // First access here creates the lazy ivShopCart.
            topBar.addRightView(ivShopCart, R.id.top_bar_right_icon2)
            // Back icon is swapped for the SVG backDrawable so changeCartColor can tint it
            // together with share and cart.
            resetLeftDrawable(backDrawable)
        }
        ablIndex.addOnOffsetChangedListener(object : FoodsAppBarStateChangeListener() {
            override fun changeBarStatus(state: State) {
                // NORMAL gives a dark status bar, c11 icons and no title; CHANGE gives a light
                // status bar, c12 icons and the shop name; any other state leaves the last look in
                // place.
                when (state) {
                    State.NORMAL -> {
                        QMUIStatusBarHelper.setStatusBarDarkMode(this@GoodsShopActivity)
                        changeCartColor(R.color.c11)
                        myTopBar.resetCenterText("")
                    }
                    State.CHANGE -> {
                        QMUIStatusBarHelper.setStatusBarLightMode(this@GoodsShopActivity)
                        changeCartColor(R.color.c12)
                        myTopBar.resetCenterText(shopInfoEntity?.shopName ?: "")
                    }
                    else -> {
                    }
                }
            }
        })
    }


    private fun setRecyclerView() {
        // Two vertical columns of staggered goods cards.
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Zero change duration removes the cross-fade when items are rebound after
        // notifyDataSetChanged.
        rvGoods.itemAnimator?.changeDuration = 0
        rvGoods.setLayoutManager(layoutManager)
        rvGoods.setAdapter(goodsAdapter)

        // Page-level spacing decoration is added before the adapter's own item decoration.
        rvGoods.addItemDecoration(foodGoodsItemDecoration)
        rvGoods.addItemDecoration(MallGoodsAdapter.ItemDecoration())
    }

    private fun changeCartColor(color: Int) {
        // Tints the three lazy drawables, which are the same instances shown in the top bar, so
        // the visible icons change colour.
        goodsShopCartDrawable.changeSvgColor(this, color)
        shareDrawable.changeSvgColor(this, color)
        backDrawable.changeSvgColor(this, color)
    }

    private fun setListener() {
        // Only the shop title area is wired; onClick handles it by id.
        clTitle.setOnClickListener(this)
    }

    /** get shop info */
    private suspend fun loadShopInfo(shopId: Int): Pair<ShopInfo?, String?> =
            suspendCoroutine { continuation ->
                ecIndexVm.loadShopDetail(shopId).observe(this, Observer {
                    // Resumes the suspended load on the first Success or Failure; other states
                    // such as loading are ignored and keep the caller waiting.
                    when (it.state) {
                        ResourceState.Success -> continuation.resume(Pair(it.data, null))
                        ResourceState.Failure -> continuation.resume(Pair(null, it.message))
                        else -> {
                        }
                    }
                })
            }

    /**
     * Lazy drawables are created once and shared with the views so later tinting reaches the shown
     * icons.
     */
    private val backDrawable: Drawable by lazy { R.drawable.ec_svg_navigation_back.toDrawable(this) }
    private val shareDrawable: Drawable by lazy { R.drawable.ec_svg_share.toDrawable(this) }

    private val goodsShopCartDrawable: Drawable by lazy { R.drawable.ec_svg_goods_shop_cart.toDrawable(this) }
    /**
     * 40dp cart button with a 20dp icon and a dot badge set through setTipsCount; it is also the
     * target of the fly-to-cart animation.
     */
    private val ivShopCart by lazy {
        val size = dp2px(40)
        DotImageView2(this).apply {
            layoutParams = RelativeLayout.LayoutParams(size, size).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            drawable = goodsShopCartDrawable
            val imgSize = dp2px(20)
            setImageSize(imgSize, imgSize)
            setClickAlpha(true)
            setOnClickListener {
                GoodsShoppingCartAty.lunch(this@GoodsShopActivity)
            }
        }
    }

    /** 刷新购物车商品数量 */
    private fun setCartNum() = GlobalScope.launch {
        // Counts cart goods off the main thread via ShopCartItemDb.findAllGoodsCount, then
        // switches to the main thread to update the badge.
        var cartNum = ShopCartItemDb.findAllGoodsCount()
        launch(Dispatchers.Main.immediate) {
            ivShopCart.setTipsCount(cartNum)
        }
    }

    /** get shop coupon info */
    private fun loadShopCoupons(shopId: Int) {
        // A failed coupon request binds null, so the strip is still bound either way.
        ecIndexVm.getShopCoupons(shopId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onShopCoupons(true, it.data)
                }
                ResourceState.Failure -> {
                    onShopCoupons(false, null)
                }
                else -> {
                }
            }
        })
    }

    private fun onShopCoupons(success: Boolean, couponList: List<Coupon>?) {
        // Content is shown for both outcomes, so a coupon failure never leaves the page in its
        // loading state.
        rootView.showContent()
        containerTicket.bind(couponList)
    }


    /** ======================================= EventBus 处理购物车数字变化 start ============================================ */
    override fun useEvent(): Boolean {
        // changeGoodsNum depends on this returning true to receive goods-number events.
        return true
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        // Events are ignored until the content is shown and unless the action is
        // "goods_num_change".
        if (!rootView.contentViewShowed) return
        if (evt.action != "goods_num_change") return

        evt.data?.let { it ->
            when (it.from) {
                ChangeGoodsNumEvt.FROM_ACTIVITY -> {
                    setCartNum()
                }
                ChangeGoodsNumEvt.FROM_CHART_DIALOG -> {
                    setCartNum()
                }
            }
            // Animation runs only while at least STARTED; a source view is preferred over x/y
            // coordinates, and with neither no animation plays.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                if (it.addView != null) {
                    ShopCartUtil.animate(this@GoodsShopActivity, it.addView!!, ivShopCart, shopCartDrawable)
                } else if (it.x != null && it.y != null) {
                    ShopCartUtil.animate(this@GoodsShopActivity, ivShopCart, shopCartDrawable, it.x!!, it.y!!)
                }
            }
        }
    }
    // EventBus 处理购物车数字变化 end


    override fun onClick(v: View) {
        when (v.id) {
            R.id.clTitle -> {
                // Any existing info dialog with this tag is removed synchronously first, so only
                // one is shown; the state-loss variant lets this run after state was saved.
                val tag = ShopInfoDialog::class.java.simpleName
                (supportFragmentManager.findFragmentByTag(tag) as? ShopInfoDialog)?.let { oldDialog ->
                    supportFragmentManager.beginTransaction().apply {
                        remove(oldDialog)
                        this.commitNowAllowingStateLoss()
                    }
                }
                val dialog = ShopInfoDialog()
                // When the dialog reports true, coupons are reloaded so the strip reflects the
                // change.
                dialog.listener = { b: Boolean ->
                    if (b) {
                        loadShopCoupons(getShopId())
                    }
                }
                // shopInfoEntity may still be null if the title is tapped before the first
                // successful load.
                dialog.show(supportFragmentManager, tag, shopInfoEntity, getShopId())
            }
            else -> {
            }
        }
    }

    /**
     * Spacing is 5% of screen height, e.g. a 2000px screen gives 100px.
     */
    private val foodGoodsItemDecoration: FoodGoodsItemDecoration by lazy { FoodGoodsItemDecoration(this, (getScreenHeight() * 0.05).toInt()) }

    private val goodsAdapter: MallGoodsAdapter by lazy { MallGoodsAdapter(this, indexGoods) }

    /**
     * Entry point for a finished shop load; a failure or null data shows the error layout.
     */
    fun onShopInfo(isSuccess: Boolean, shopInfo: ShopInfo?, msg: String? = null) {
        if (isSuccess && shopInfo != null) {
            // Drops stale responses, e.g. a load for shop 5 finishing after onNewIntent switched
            // to shop 7 changes nothing.
            if (shopInfo.shopId != getShopId()) return
            shopInfoEntity = shopInfo

            // Coupons are requested before content is shown; their result also calls showContent.
            loadShopCoupons(shopInfo.shopId)
            rootView.showContent()
            tvName.text = shopInfo.shopName
            ivShop.load(shopInfo.coverImg) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            ivLogo.load(shopInfo.logoImg) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            // Score is hidden when zero or negative, though its text is still set.
            tvScore.visibility = if (shopInfo.score <= 0) View.GONE else View.VISIBLE
            tvScore.text = shopInfo.score.toString()
            // Shows "无" when the announcement is null or empty.
            tvNotice.text = "店铺公告: ${if (shopInfo.announcement.isNullOrEmpty()) "无" else shopInfo.announcement}"

            // Status 0 hides the banner; 1 shows the closed-but-can-preorder banner only when
            // resting is 1; 2 shows the suspended banner and marks the shop closed for the
            // adapter; other values leave the banner as it was.
            var shopOpen = true
            when (shopInfo.status) {
                0 -> {
                    rlShopStatus.visibility = View.GONE
                }
                1 -> {
                    rlShopStatus.visibility = if (shopInfo.resting != 1) View.GONE else {
                        tvShopStatus.text = "商家已打烊 可预约下单"
                        View.VISIBLE
                    }
                }
                2 -> {
                    shopOpen = false
                    rlShopStatus.visibility = View.VISIBLE
                    tvShopStatus.text = "店铺暂停营业"
                }
                else -> {
                }
            }
            var groupList: ArrayList<Pair<Int?, String>> = arrayListOf()

            //处理商品状态
            var goodsList: ArrayList<GoodsItem> = arrayListOf()
            var cartList: ArrayList<ShopCartItem> = arrayListOf()
            indexGoods.clear()
            shopInfo.groupList?.forEach { group ->
                val groupName = group.groupName ?: ""
                groupList.add(Pair(group.groupId, groupName))
                group.goodsList?.forEach { item ->
                    item.shopId = getShopId()
                    item.shopType = shopInfo.type
                    val status = shopInfo.status
                    // The cart row for this good is refreshed from the item, given the shop's
                    // status and resting flag, and saved, so cart entries follow the shop's
                    // current state.
                    val cartItem = ShopCartItemDb.getShopCartItem(item)
                    cartItem.reset(item)
                    cartItem.status = status
                    cartItem.resting = shopInfo.resting
                    ShopCartItemDb.save(cartItem)
                    // Re-read by shop, goods and sku id; only a found row is linked back to the
                    // good and collected.
                    ShopCartItemDb.getShopCartItem(shopInfo.shopId, item.goodsId, item.skuId)?.let { cartItem ->
                        goodsList.add(GoodsItem(item).apply { this.groupName = groupName })
                        cartItem.goodsInfo = item
                        cartList.add(cartItem)
                    }

                    // Every good is listed in the grid, whether or not a cart row was found.
                    indexGoods.add(item)
                }
            }
            // Badge is recounted after all goods have been saved.
            setCartNum()

            goodsAdapter.shopOpen = shopOpen
            // Full refresh because indexGoods was rebuilt from scratch and shopOpen may have
            // changed.
            goodsAdapter.notifyDataSetChanged()
            rvGoods.visibility = View.VISIBLE

        } else {
            rootView.showError()
        }
    }
}
