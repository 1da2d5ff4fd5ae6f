/*
 * Shows the shopping cart. Each time the screen starts, it reads locally stored cart items grouped
 * by shop on a background coroutine and builds a slimmed-down request from them. It then asks
 * EcIndexVm for a server preview, which fills GoodsShoppingCartAdapter or shows the empty layout.
 * The title bar's right-hand text switches between pay mode and edit mode, and the edit property
 * reads the current mode back from that text. Each selection change from the adapter recomputes
 * either the delete button or the pay bar totals, including delivery fee and minimum order. Pay
 * opens the order screen with the selected in-stock items, and delete removes the selected items
 * from both the database and the adapter.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.GoodsShoppingCartAdapter
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.GoodsInfoSimple
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.ShopCartPreview
import cn.welverex.lzm.ec.data.bean.ShopCartSimple
import cn.welverex.lzm.ec.data.bean.ShopCartSimplePreview
import cn.welverex.lzm.ec.data.bean.ShoppingCartOrder
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.ec_activity_goods_shopping_cart.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能：购物车
 */
@Route(path = "/ec/ShoppingCartActivity")
class GoodsShoppingCartAty : MultipleStatusBaseAty(), View.OnClickListener {

    /**
     * Assigned only at the end of setTitleBar; the edit getter and setter dereference it, so edit
     * must not be touched before initView has run.
     */
    private lateinit var topBar: QMUITopBarWrapper

    private val ecIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }

    /**
     * Latest server preview; set to null when the request fails or returns no data.
     */
    private var preview: ShopCartPreview? = null

    override fun getLayoutRes(): Int = R.layout.ec_activity_goods_shopping_cart

    companion object {

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/ec/ShoppingCartActivity")
        }

    }

    /**
     * Swaps in the cart-specific empty layout and gives it its own title bar whenever that empty
     * view is initialised.
     */
    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.setEmptyViewLayoutId(R.layout.ec_layout_shopping_cart_empty_view)
        rootView.setInitEmptyView {
            initOtherTitleBar(it, "购物车")
        }
    }

    override fun setup() {
        EventCollectUtil.onEventCount(this,"shopping_cart")
    }

    override fun onStart() {
        super.onStart()
        // Reloading on every onStart means the cart is re-read from the database when the user
        // comes back from another screen, such as the order screen.
        rootView.reLoadData()
    }

    override fun loadData() {
        rootView.showLoading(true)
        // The database read and request building run on GlobalScope's default dispatcher, off the
        // main thread.
        GlobalScope.launch {
            val list = arrayListOf<ShoppingCartOrder>()
            // The result is iterated as map entries: key is the shop id and value is that shop's
            // goods, giving one ShoppingCartOrder per shop.
            ShopCartItemDb.findAllGoodsShop().forEach {
                list.add(ShoppingCartOrder().apply {
                    shopId = it.key
                    goodsList = it.value
                })
            }
            // With no stored items, no preview request is sent; the empty view is shown on the
            // main thread and the coroutine returns early.
            if (list.isEmpty()) {
                launch(Dispatchers.Main.immediate) {
                    onNothing()
                }
                return@launch
            }
            // Each item is reduced to goodsId, skuId and goodsNum for the preview request.
            val preview = ShopCartSimplePreview().apply {
                shopCarts = list.map { order ->
                    ShopCartSimple().apply {
                        shopId = order.shopId
                        goodsList = order.goodsList.map {
                            GoodsInfoSimple().apply {
                                goodsId = it.goodsId
                                skuId = it.skuId
                                goodsNum = it.goodsNum
                            }
                        }
                    }
                }
            }
            // Switches to the main thread because loadShopCartPreview observes LiveData with this
            // activity as lifecycle owner.
            launch(Dispatchers.Main.immediate) {
                loadShopCartPreview(preview)
            }

        }
    }


    override fun initView() {

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        setTitleBar()

        tvPay.setOnClickListener(this)
        tvDelete.setOnClickListener(this)

    }

    /**
     * Builds the title bar in three parts: a bold title capped at half the screen width with an
     * end ellipsis, a 40dp back button that finishes the activity, and a right-hand text that
     * toggles edit mode.
     */
    private fun setTitleBar() {
        val context: Context = this

        val centerView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.shop_cart)
            visibility = View.VISIBLE
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c4))
        }
        titleBar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(context).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener {
                finish()
            }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            text = getString(R.string.edit)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // Toggling works because the getter derives the current mode from the text that the
            // setter writes.
            edit = !edit
        }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from the colour lookup or status-bar call is printed and ignored, so the
        // rest of the setup still runs.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCutLine))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.colorCutLine))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        // From here on, edit and its setter can use topBar.
        topBar = QMUITopBarWrapper(backButton, centerView, rightText, titleBar)

        // Tinted back arrow; null when the drawable is missing
        val backDrawable = ContextCompat.getDrawable(context, R.drawable.ec_svg_navigation_back)?.apply {
            DrawableCompat.setTint(mutate(), ContextCompat.getColor(context, R.color.c12))
        }
        topBar.resetLeftDrawable(backDrawable!!)

    }

    /**
     * Has no backing field: it is true exactly when the right text equals R.string.complete.
     * Setting true shows the delete button and hides the price group; setting false does the
     * reverse. Either way it recomputes the matching button state from the current selection.
     */
    private var edit: Boolean
        get() = topBar.rightTextView.text == getString(R.string.complete)
        set(value) {
            if (value) {
                setDeleteStatus()
                topBar.resetRightText(R.string.complete)
                tvDelete.visibility = View.VISIBLE
                groupPrice.visibility = View.GONE
            } else {
                setPayStatus()

                topBar.resetRightText(R.string.edit)
                tvDelete.visibility = View.GONE
                groupPrice.visibility = View.VISIBLE
            }
        }

    /**
     * Copy of the most recent selection, replaced on every selection callback.
     */
    private var lastSelectList: MutableList<ShopCartItem> = arrayListOf()

    /**
     * Created on first access, which also sets up rvData; because it is lazy, goodsSelectListener,
     * declared below, is already initialised by then. The first access usually comes from
     * setPayStatus's default argument when onShoppingCartPreview sets edit = false.
     */
    private val adapter: GoodsShoppingCartAdapter by lazy {
        GoodsShoppingCartAdapter(
            this,
            goodsSelectListener
        ).apply {
            // When the adapter invokes this listener, the whole screen switches to the empty view.
            actionDeleteListener = {
                onNothing()
            }
            rvData.layoutManager = LinearLayoutManager(this@GoodsShoppingCartAty)
            rvData.addItemDecoration(GoodsShoppingCartItemDecoration(this@GoodsShoppingCartAty))
            rvData.adapter = this
        }
    }

    /**
     * Ignores itemSelect and recomputes from the adapter's full selection, so the mode-specific
     * button always reflects every selected item.
     */
    private val goodsSelectListener = fun(itemSelect: Boolean) {

        val list = adapter.selectData()

        lastSelectList.clear()
        lastSelectList.addAll(list)

        if (edit) {
            setDeleteStatus(list)
        } else {
            setPayStatus(list)
        }
    }

    private fun loadShopCartPreview(entity: ShopCartSimplePreview) {
        // Only Success and Failure are handled; any other state is ignored and the loading view
        // stays up.
        ecIndexVm.loadShoppingCartPreview(entity).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onShoppingCartPreview(true, it.data, "")
                ResourceState.Failure -> onShoppingCartPreview(false, null, it.message)
                else -> {
                }
            }
        })
    }

    private fun onShoppingCartPreview(
        success: Boolean,
        shopCartPreview: ShopCartPreview?,
        msg: String?
    ) {
        preview = shopCartPreview
        // A failed request and a missing body both end on the empty view.
        if (!success || shopCartPreview == null) {
            onNothing()
            return
        }

        if (shopCartPreview.shopCarts.isNullOrEmpty()) {
            onNothing()
            return
        }


        rootView.showContent()

        // Every load resets to pay mode; the setter hides the delete button and shows the price
        // group.
        edit = false

        adapter.refreshData(shopCartPreview.shopCarts)
        rvData.scrollToPosition(0)
        setPayStatus()
        setDeleteStatus()

        // Posted so the default selection runs after the RecyclerView has laid out the refreshed
        // data.
        rvData.post {
            adapter.defaultSelect(0)
        }

    }

    private fun onNothing() {
        rootView.showEmpty(true)
    }

    /**
     * The default argument is evaluated at each call, so it uses the adapter's selection at that
     * moment; delete is enabled only with at least one selected item.
     */
    private fun setDeleteStatus(selectList: List<ShopCartItem>? = adapter.selectData()) {
        tvDelete.isEnabled = !selectList.isNullOrEmpty()
    }

    /**
     * Example: one selected item with salePrice 10, discountPrice 8 and goodsNum 2 gives
     * totalPrice 20 and discountPrice 16. With deliveryFee 5 and freeShippingAmount 20, 16 < 20,
     * so price becomes 21 and the fee is shown. With startExpressAmount 30, pay is disabled with a
     * shortfall of 14, and tvSales shows 4 saved.
     */
    private fun setPayStatus(selectList: List<ShopCartItem> = adapter.selectData()) {

        // The adapter's currently selected shop order; null means no shop is selected.
        val order = adapter.currentSelectOrder

        if (order == null || selectList.isEmpty()) {
            //没有选中门店或商品
            tvPay.text = "去结算"
            tvPay.isEnabled = false
            tvSales.text = "已优惠${0.toPrice()} " + " 含运费${0.toPrice()}"
            tvPrice.text = 0.toYuan()
            return
        }


        //门店商品金额 0.0
        var totalPrice = 0.0
        //门店商品优惠金额 0.0
        var discountPrice = 0.0

        selectList.forEach {
            totalPrice += it.salePrice * it.goodsNum
            discountPrice += it.discountPrice * it.goodsNum
        }

        //商品金额 0.0
        var price = discountPrice
        //运费 总金额加运费
        val shipmentFeeStr: String

        // The fee is charged when it is positive and either no free-shipping threshold is set (0)
        // or the discounted subtotal is below it; the threshold is compared with discountPrice,
        // not totalPrice.
        if (order.deliveryFee > 0 && (order.freeShippingAmount == 0.toDouble() || discountPrice < order.freeShippingAmount)) {
            price += order.deliveryFee
            shipmentFeeStr =
                order.deliveryFee.toPrice(true, "含运费")
        } else {
            shipmentFeeStr = "免运费"
        }

        //是否达到起送
        if (order.startExpressAmount > discountPrice) {
            tvPay.isEnabled = false
            tvPay.text =
                "差${(order.startExpressAmount - discountPrice).toPrice()}起送"
        } else {
            //去结算(商品数量)
            tvPay.text = "去结算(${selectList.map { it.goodsNum }.sum()})"
            tvPay.isEnabled = selectList.isNotEmpty()
        }

        //已优惠商品金额
        tvSales.text =
            if (totalPrice - discountPrice <= 0) shipmentFeeStr else (totalPrice - discountPrice).toPrice(
                true,
                "已优惠",
                "  $shipmentFeeStr"
            )

        //价格加运费
        tvPrice.text = price.toYuan()

    }


    /**
     * Works only in pay mode.
     */
    private fun pay() {
        if (edit) {
            return
        }

        var selectList = adapter.selectData()

        // Out-of-stock items are dropped silently; only if none remain does the user see a prompt.
        selectList = selectList.filter { it.stock > 0 }

        if (selectList.isEmpty()) {
            toast("请选择商品")
            return
        }

        val orderDetailList = arrayListOf<OrderDetail>()
        selectList.forEach {
            // Each order line is rebuilt from the database row matching goodsId and skuId, so
            // quantity, name and shop come from storage; items with no row are skipped.
            ShopCartItemDb.queryShopCartItemBySkuId(it.goodsId, it.skuId)?.let { item ->
                OrderDetail().apply {
                    goodsId = item.goodsId
                    skuId = item.skuId
                    goodsNum = item.goodsNum
                    goodsName = item.goodsName
                    shopId = item.shopId
                }.let { od ->
                    orderDetailList.add(od)
                }
            }
        }

        GoodsOrderActivity.lunch(this,orderDetailList)
    }

    /**
     * Works only in edit mode; items are removed from the database first, then from the adapter.
     */
    private fun delete() {
        if (!edit) {
            return
        }

        val selectList = adapter.selectData()

        if (selectList.isNullOrEmpty()) {
            toast("请选择商品")
            return
        }

        selectList.forEach {
            ShopCartItemDb.deleteGoods(it.goodsId, it.skuId)
        }

        adapter.deleteItems(selectList)

        // Removing the last item switches to the empty view; otherwise both buttons are recomputed
        // for the remaining selection.
        if (adapter.isEmpty()) {
            onNothing()
        } else {
            setPayStatus()
            setDeleteStatus()
        }

        toast("删除成功")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeGoodsNum(evt: BaseEvent<ChangeGoodsNumEvt>) {
        // Events are ignored unless the cart content is visible, so no totals are computed against
        // an empty or loading screen.
        if (!rootView.contentViewShowed) {
            return
        }
        if (evt.action != "goods_num_change") {
            return
        }
        val changeGoods = evt.data

        // Only count changes marked as coming from the activity trigger a price recalculation.
        if (changeGoods != null && changeGoods.from == ChangeGoodsNumEvt.FROM_ACTIVITY) {
            //购物车下操作，更改价格
            setPayStatus()
        }

    }

    /**
     * Dispatches the two bottom buttons registered in initView; pay and delete each check the mode
     * themselves.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.tvPay -> {
                pay()
            }
            R.id.tvDelete -> {
                delete()
            }
        }
    }

    override fun useEvent(): Boolean = true
}
