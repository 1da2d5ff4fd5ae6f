/*
 * Shows a shop's cart summary: an item-count badge, the discounted total, the struck-through sale
 * total, the delivery fee and a pay button gated by the minimum order amount. bind stores the shop
 * id and recomputes these from ShopCartItemDb, but only while shopOpening is true, so set
 * shopOpening before calling bind. Pay turns the stored cart into OrderDetail rows and opens
 * GoodsOrderActivity. The cart icon calls showCartDialog. Neither does anything while no shop is
 * bound or the cart is empty.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.setTextPrice
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.widget.DotImageView2
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.GoodsOrderActivity

import kotlinx.android.synthetic.main.ec_layout_food_shop_cart.view.*

import java.util.ArrayList

class FoodsShoppingCartView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    ConstraintLayout(context, attr) {
    private var shopId: Int? = null

    var showCartDialog: (() -> Unit)? = null

    val divCart: DotImageView2 by lazy {
        findViewById<DotImageView2>(R.id.divCart)
    }

    /**
     * When false, only the closed notice shows; when true, the pay, price and cart icon views show
     * instead.
     */
    var shopOpening = false
        set(value) {
            if (!value) {
                tvShopClose.visibility = View.VISIBLE
                groupPay.visibility = View.GONE
                groupPrice.visibility = View.GONE
                divCart.visibility = View.GONE
            } else {
                tvShopClose.visibility = View.GONE
                groupPay.visibility = View.VISIBLE
                groupPrice.visibility = View.VISIBLE
                divCart.visibility = View.VISIBLE
            }
            field = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_food_shop_cart, this, true)
        divCart.setClickScale(true)

        tvPay.setOnClickListener {
            shopId?.run {
                val shopCartItems = ShopCartItemDb.findFoodCartByShop(this)
                if (shopCartItems.isEmpty()) {
                    return@setOnClickListener
                } else {
                    // Launching needs a BaseActivity; with any other context the click is silently
                    // dropped.
                    GoodsOrderActivity.lunch((context as? BaseActivity) ?: return@setOnClickListener,
                        ArrayList<OrderDetail>().apply {
                            shopCartItems.forEach {
                                add(OrderDetail().apply {
                                    goodsId = it.goodsId
                                    skuId = it.skuId
                                    goodsNum = it.goodsNum
                                    goodsName = it.goodsName
                                    shopId = it.shopId
                                })
                            }
                        })
                }
            }
        }
        divCart.setOnClickListener {
            shopId?.run {
                val list = ShopCartItemDb.findFoodCartByShop(this)
                if (list.isEmpty()) {
                    return@setOnClickListener
                }
                showCartDialog?.invoke()
            }
        }

        // The badge starts at zero until bind computes a count.
        divCart.setTipsCount(0)
        // strike through the original price
        tvDiscount.paint.flags = tvDiscount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    fun bind(shopId: Int, shopInfo: ShopInfo?) {
        this.shopId = shopId
        if (!shopOpening) {
            return
        }
        var priceTotalDou: Double = 0.0
        var priceDou: Double = 0.0
        var count = 0

        val carts = ShopCartItemDb.findFoodCartByShop(shopId)
        carts.forEach {
            // Rows with goodsNum of zero or less are skipped. For example, two rows of 2 at
            // discount 5.0 and sale 8.0 give count 4, a total of 20.0 and an original price of
            // 32.0.
            if (it.goodsNum > 0) {
                count += it.goodsNum
                priceTotalDou += it.goodsNum * it.discountPrice
                priceDou += it.goodsNum * it.salePrice
            }
        }

        divCart.setTipsCount(count)
        tvPrice.text = priceTotalDou.toYuan()
        tvDiscount.text = priceDou.toPrice()
        // Missing shop info counts as no minimum order amount.
        val startExpressAmount = shopInfo?.startExpressAmount ?: 0

        val deliveryFee: Double
        if (count > 0) {
            groupPrice.visibility = View.VISIBLE
            // Shortfall to the minimum. For example, minimum 20 and total 15.5 give 4.5, and the
            // button is disabled and shows that amount; a total of 20 or more enables checkout.
            val spend = startExpressAmount - priceTotalDou
            tvPay.apply {
                if (spend > 0) {
                    this.isEnabled = false
                    this.isActivated = false
                    setTextPrice(spend, true, "差", "起送")
                } else {
                    this.isEnabled = true
                    this.isActivated = true
                    setText(R.string.go_balance)
                }
            }

            val freeShippingAmount = shopInfo?.freeShippingAmount ?: 0
            // The fee is charged when free shipping is unset (0) or the total is below the
            // threshold. For example, threshold 30 with total 25.0 charges the fee, and total 30.0
            // makes it free.
            deliveryFee = if (freeShippingAmount == 0 || freeShippingAmount > priceTotalDou) {
                shopInfo?.deliveryFee?.toDouble() ?: 0.0
            } else 0.0
        } else {
            groupPrice.visibility = View.GONE
            tvPay.apply {
                setTextPrice(startExpressAmount, true, afterPrice = "起送")
                this.isEnabled = false
                this.isActivated = false
            }
            // With an empty cart, the full delivery fee is shown whatever the free-shipping
            // threshold.
            deliveryFee = shopInfo?.deliveryFee?.toDouble() ?: 0.0
        }
        // A zero fee, including missing shop info or a missing fee, shows the free-delivery label.
        tvDelivery.text = if (deliveryFee == 0.toDouble()) "免配送费" else deliveryFee.toPrice(preFix = "另需配送费", endFix = "元")
    }
}
