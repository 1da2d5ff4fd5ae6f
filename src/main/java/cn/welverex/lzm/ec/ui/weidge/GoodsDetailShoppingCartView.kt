/*
 * Builds the bottom bar of a goods detail page, with shop, cart, add-to-cart and buy-now controls
 * driven by the GoodsDetail passed to bind. The init block inflates the layout and wires the click
 * handlers. Until bind stores a detail, the shop, add and buy handlers do nothing, because
 * getGoodsInfo returns null. Adding single-spec goods updates the cart store and posts a
 * ChangeGoodsNumEvt, while multi-spec goods open a GoodsSpecificationsDialog that replaces any
 * earlier one under the same tag. Buy-now paths end in buyNow, which opens the order screen with a
 * one-entry order list.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.post
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.reachLimitNum
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.GoodsSpecificationsDialog
import cn.welverex.lzm.ec.ui.GoodsOrderActivity
import cn.welverex.lzm.ec.ui.GoodsShopActivity
import cn.welverex.lzm.ec.ui.GoodsShoppingCartAty

import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class GoodsDetailShoppingCartView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    /**
     * Set only by bind; while it is null, the shop, add and pay clicks have no effect.
     */
    private var goodsDetail: GoodsDetail? = null
    /**
     * Both icons are tinted with c12 once, at construction, and reused on every bind.
     */
    private val shopDrawable = toDrawable(R.drawable.ec_svg_icon_shop, context, R.color.c12);
    private val cartDrawable = toDrawable(R.drawable.ec_svg_goods_shop_cart, context, R.color.c12);

    /**
     * Lazy, so the lookup first runs inside init after the inflate call; an earlier read would
     * find no child.
     */
    val clCart by lazy { findViewById<QMUIAlphaConstraintLayout>(R.id.clCart) }

    /**
     * Builds a new GoodsInfo from the currently bound detail on each call, so every click sees the
     * latest bind.
     */
    fun getGoodsInfo(): GoodsInfo? {
        return if (goodsDetail != null) GoodsInfo(goodsDetail!!) else null
    }

    init {
        // 12 dp is converted to pixels for the device density and used as left and right padding
        // only.
        val margin = dp2px(context, 12)
        setPadding(margin, 0, margin, 0)
        // attachToRoot is true, so the layout's children become direct children of this view and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.ec_layout_goods_shopping_cart, this, true)
        findViewById<ImageView>(R.id.ivCart).setImageDrawable(cartDrawable)
        // Puts the shop icon in the top slot of the relative compound drawables, above the label.
        findViewById<QMUIAlphaTextView>(R.id.tvShop).setCompoundDrawablesRelativeWithIntrinsicBounds(null, shopDrawable, null, null)
        findViewById<QMUIAlphaTextView>(R.id.tvShop).setOnClickListener { v ->
            goodsDetail?.let { goodsDetail ->
                GoodsShopActivity.lunch(context, goodsDetail.shopId)
            }
        }
        clCart.setOnClickListener { v ->
            GoodsShoppingCartAty.lunch(context)
        }
        findViewById<QMUIAlphaTextView>(R.id.tvAdd).setOnClickListener { v ->
            getGoodsInfo()?.let { goodsInfo ->
                if (goodsInfo.hasMultiSpecs) {
                    // The dialog needs a fragment manager, so with any other context the click
                    // does nothing.
                    if (context is FragmentActivity) {
                        var dialogTag = GoodsSpecificationsDialog::class.java.simpleName
                        // A dialog left under the class-name tag is removed synchronously, even
                        // after state is saved, so show never adds a second one with the same tag.
                        val findFragment = context.supportFragmentManager.findFragmentByTag(dialogTag)
                        if (findFragment is GoodsSpecificationsDialog) {
                            val ft = context.supportFragmentManager.beginTransaction()
                            ft.remove(findFragment)
                            ft.commitNowAllowingStateLoss()
                        }
                        GoodsSpecificationsDialog().show(context.supportFragmentManager, dialogTag, goodsInfo)
                    }
                } else {
                    // Raises the stored cart count by one and checks that count against the limit.
                    // For example, a stored 2 is checked as 3. If it is flagged, the toast shows
                    // the second value of the pair and nothing is saved.
                    val item = ShopCartItemDb.getShopCartItem(goodsInfo)
                    item.goodsNum++
                    val goodsNum = item.goodsNum
                    val reachLimitNum = goodsInfo.reachLimitNum(goodsNum)
                    if (reachLimitNum.first) {
                        TipManager.showToast(context, reachLimitNum.second)
                    } else {
                        item.goodsNum = goodsNum
                        // Saving happens only when the limit check passes, which keeps the stored
                        // count within the limit.
                        ShopCartItemDb.save(item)
                        EventCollectUtil.onEventValue(context, "mall_goods_add_shop_cart",item.goodsId)
                        // Tells listeners which shop, goods and sku changed, together with the
                        // clicked view, tagged as FROM_CHART_DIALOG.
                        ChangeGoodsNumEvt(
                                ChangeGoodsNumEvt.FROM_CHART_DIALOG,
                                goodsInfo.shopId,
                                goodsInfo.goodsId,
                                goodsInfo.skuId,
                                v
                        ).post()
                    }
                }
            }

        }

        // Buy now: multi-spec goods pick a spec in the dialog first, others go straight to the order with one piece
        findViewById<QMUIAlphaTextView>(R.id.tvPay).setOnClickListener { v ->
            getGoodsInfo()?.let { goodsInfo ->
                if (goodsInfo.hasMultiSpecs) {
                    if (context is FragmentActivity) {
                        val dialogTag = GoodsSpecificationsDialog::class.java.simpleName
                        val findFragment = context.supportFragmentManager.findFragmentByTag(dialogTag)
                        if (findFragment is GoodsSpecificationsDialog) {
                            val ft = context.supportFragmentManager.beginTransaction()
                            ft.remove(findFragment)
                            ft.commitNowAllowingStateLoss()
                        }
                        // buyNow marks the dialog for purchase, and the dismiss listener routes
                        // the chosen item back into this view's buyNow.
                        GoodsSpecificationsDialog().apply {
                            buyNow = true
                            myDismissListener = {
                                buyNow(it)
                            }
                        }.show(context.supportFragmentManager, dialogTag, goodsInfo,true)
                    }
                } else {
                    val item = ShopCartItemDb.getShopCartItem(goodsInfo)
                    // Checks the limit for exactly one piece rather than the cart count. The
                    // stored item supplies ids and name, its count is set to 1, and it is not
                    // saved to the cart store.
                    val reachLimitNum = goodsInfo.reachLimitNum(1)
                    if (reachLimitNum.first) {
                        TipManager.showToast(context, reachLimitNum.second)
                    } else {
                        item.goodsNum = 1
                        buyNow(item)
                    }
                }
            }
        }
    }

    /**
     * Stores the detail and refreshes the badge from the total cart count, then picks the button
     * state. shopStatus 2 is tested first, so a paused shop hides the buttons even with stock 5;
     * otherwise stock above zero enables them, and zero or less shows the sold-out text. Returns
     * the same detail.
     */
    fun bind(goodsDetail: GoodsDetail): GoodsDetail {
        this.goodsDetail = goodsDetail
        setGoodsNum(ShopCartItemDb.findAllGoodsCount())
        when {
            goodsDetail.shopStatus == 2 -> {
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).isEnabled = false
                findViewById<QMUIAlphaTextView>(R.id.tvPay).isEnabled = false
                // INVISIBLE rather than GONE keeps the buttons' space, so the status text appears
                // without the bar reflowing.
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(R.id.tvPay).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvShopStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvShopStatus).text = "店铺暂停营业"
            }
            goodsDetail.stock>0 -> {
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).isEnabled = true
                findViewById<QMUIAlphaTextView>(R.id.tvPay).isEnabled = true
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).visibility = View.VISIBLE
                findViewById<QMUIAlphaTextView>(R.id.tvPay).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvShopStatus).visibility = View.GONE
            }
            else -> {
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).isEnabled = false
                findViewById<QMUIAlphaTextView>(R.id.tvPay).isEnabled = false
                findViewById<QMUIAlphaTextView>(R.id.tvAdd).visibility = View.INVISIBLE
                findViewById<QMUIAlphaTextView>(R.id.tvPay).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvShopStatus).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvShopStatus).text = "商品已售罄"
            }
        }
        return goodsDetail
    }

    /**
     * A count of 0 hides the badge; counts above 99 show "+99", so 150 shows "+99" and 42 shows
     * "42".
     */
    private fun setGoodsNum(goodsNum:Int) {
        if (goodsNum == 0) {
            findViewById<TextView>(R.id.tvGoodsNum).visibility = View.INVISIBLE
        } else {
            val num = if (goodsNum > 99) "+99" else goodsNum.toString()
            findViewById<TextView>(R.id.tvGoodsNum).text = num;
            findViewById<TextView>(R.id.tvGoodsNum).visibility = View.VISIBLE
        }
    }

    /**
     * Builds a one-element order list copying id, sku, count, name and shop from the item, flagged
     * isBuyNow. Nothing happens without a bound detail or when the context is not a BaseActivity.
     */
    fun buyNow(item:ShopCartItem) {
        getGoodsInfo()?.let { goodsInfo ->
            val orderDetails = ArrayList<OrderDetail>().apply {
                this.add(OrderDetail().apply {
                    goodsId = item.goodsId
                    skuId = item.skuId
                    goodsNum = item.goodsNum
                    goodsName=item.goodsName
                    shopId=item.shopId
                    isBuyNow = true
                })
            }
            (context as? BaseActivity)?.let {
                // Passes item.resting and ORDER_REQUEST_CODE, so the hosting activity can match
                // the result of the order screen.
                GoodsOrderActivity.lunch(it, orderDetails, item.resting, GoodsOrderActivity.ORDER_REQUEST_CODE)
            }
        }
    }
}
