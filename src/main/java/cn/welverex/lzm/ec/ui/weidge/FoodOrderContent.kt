/*
 * Shows an order preview: shop name, the delivery fee and any free-delivery threshold, the coupon
 * state, the discount and the payable amount, plus one item view per order line. bind stores the
 * OrderPreview and fills the fee section, then calls setPrice, which picks the amounts from the
 * selected coupon or from the order, writes them to the views and passes both strings to
 * orderPriceListener. Tapping the coupon text opens FoodUseCouponDialog. Its callback writes the
 * chosen coupon back into the stored order and calls setPrice again. Until bind has run, the tap
 * and couponId both fall back because they read the stored order.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.data.bean.OrderPreview
import cn.welverex.lzm.ec.dialog.FoodUseCouponDialog

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FoodOrderContent constructor(context: Context, attr: AttributeSet? = null) :
        ConstraintLayout(context, attr) {
    private var order: OrderPreview? = null
    /**
     * Gives the recordId of the selected coupon, or 0 when no order is bound or no coupon is
     * selected.
     */
    val couponId: Int
        get() {
            order?.defaultCoupon?.let {
                return it.recordId
            }
            return 0
        }

    /**
     * Pool of item views reused across bind calls; it only grows, and surplus entries are hidden
     * rather than removed.
     */
    internal val viewList: MutableList<OrderItem> = mutableListOf()
    /**
     * Passed to the dialog; a null coupon clears the selection, and the totals are then recomputed
     * from the order's own amounts.
     */
    private val listener: (Coupon?) -> Unit = { c: Coupon? ->
        order?.defaultCoupon = c
        setPrice()
    }
    /**
     * Called at the end of each setPrice with the same discount and price strings shown here.
     */
    var orderPriceListener: ((String, String) -> Unit)? = null
    /**
     * Along with orderPayAmount, holds the amounts from the last setPrice: from the coupon when
     * one is selected, otherwise from the order.
     */
    var orderDiscountAmount = 0.0
    var orderPayAmount = 0.0

    init {
        setBackgroundResource(R.drawable.connector_bg_choose_address)
        isFocusable = false
        isClickable = false
        val padding = context.dp2px(15)
        setPadding(padding, padding, padding, padding)
        LayoutInflater.from(context).inflate(R.layout.ec_layout_food_order_detail, this, true)

        // Does nothing before bind, and only opens the dialog when the context is a
        // FragmentActivity.
        findViewById<QMUIAlphaTextView>(R.id.tvGetCoupon).setOnClickListener {
            order?.run {
                if (coupons.isNullOrEmpty()) {
                    TipManager.showToast(context, "没有优惠可用")
                } else {
                    (context as? FragmentActivity)?.run {
                        // Any dialog already under this tag is removed synchronously, so the new
                        // one is shown as the only fragment with that tag.
                        val tag = FoodUseCouponDialog::class.java.simpleName
                        val current: FoodUseCouponDialog? =
                                supportFragmentManager.findFragmentByTag(tag) as? FoodUseCouponDialog
                        current?.run {
                            supportFragmentManager.beginTransaction().run {
                                remove(current)
                                commitNowAllowingStateLoss()
                            }
                        }
                        val dialog = FoodUseCouponDialog()
                        dialog.listener = listener
                        dialog.show(supportFragmentManager, tag, defaultCoupon, coupons
                                ?: throw NullPointerException(), shopName
                                ?: "")
                    }
                }
            }
        }
    }

    /**
     * Returns the same order via apply, after updating the views.
     */
    fun bind(order: OrderPreview) = order.apply {
        this@FoodOrderContent.order = order
        findViewById<TextView>(R.id.tvShopName).text = order.shopName
        // The label chosen here is reused in the "免…" texts below.
        val deliverType = "配送费".takeIf { order.orderType == 1 // 配送
        } ?: "运费"
        findViewById<TextView>(R.id.tvDeliveryTitle).text = deliverType
        if (order.deliveryFee == 0.0) { // 后台免配送费
            findViewById<TextView>(R.id.tvMark1).visibility = View.GONE
            findViewById<TextView>(R.id.tvFreeDeliver).visibility = View.GONE
            findViewById<TextView>(R.id.tvDelivery).text = "免$deliverType"
        } else { // 后台不免配送费
            if (order.freeShippingAmount <= 0) { // 不使用满减
                findViewById<TextView>(R.id.tvMark1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvDelivery).text = order.deliveryFee.toYuan()
                findViewById<TextView>(R.id.tvFreeDeliver).visibility = View.GONE
            } else { // 使用满减
                // Each line's discountPrice × goodsNum is truncated to Int before summing: two
                // lines of 12.5 × 3 give 37 + 37 = 74, not 75.
                var totalPrice = 0
                order.orderDetails.forEach {
                    totalPrice += (it.discountPrice * it.goodsNum).toInt()
                }
                if (order.freeShippingAmount <= totalPrice) { // 满足满减
                    findViewById<TextView>(R.id.tvMark1).visibility = View.GONE
                    findViewById<TextView>(R.id.tvDelivery).text = "免$deliverType"
                    findViewById<TextView>(R.id.tvFreeDeliver).visibility = View.GONE
                } else { // 不满足满减
                    findViewById<TextView>(R.id.tvMark1).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvDelivery).text = order.deliveryFee.toYuan()
                    // With a threshold of 80 and a total of 74, the gap 6 is formatted here; an
                    // empty result hides the hint.
                    val needPrice = (order.freeShippingAmount - totalPrice).toPrice()
                    if (needPrice.isNotEmpty()) {
                        findViewById<TextView>(R.id.tvFreeDeliver).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tvFreeDeliver).text = "还差${needPrice}元免$deliverType"
                    } else {
                        findViewById<TextView>(R.id.tvFreeDeliver).visibility = View.GONE
                    }
                }
            }
        }

        // Totals are shown at once, before the item list is built.
        setPrice()

        GlobalScope.launch {
            withContext(Dispatchers.Default) {
                val list = mutableListOf<View>()
                // With no detail lines, an empty list comes back and the container below is simply
                // cleared.
                if (order.orderDetails.isNullOrEmpty()) {
                    list
                } else {
                    // Number of views the pool lacks: 5 lines with 3 pooled views gives 2 new
                    // OrderItems, so the pool becomes 5; 3 lines with 5 pooled gives -2.
                    val count = order.orderDetails.size - viewList.size
                    if (count > 0) {
                        for (i in 0 until count) {
                            val item = OrderItem(context)
                            viewList.add(item)
                        }
                    }
                    // withContext waits for this child job, so list is filled before it is
                    // returned below.
                    launch(Dispatchers.Main.immediate) {
                        // With count -2 and a pool of 5, indexes 4 and 3 are hidden; indexes 0 to
                        // 2 are then bound and shown.
                        if (count < 0) { // 列表缩短
                            for (i in 0 until kotlin.math.abs(count)) {
                                val index = viewList.size - 1 - i
                                if (index >= 0)
                                    viewList[index].visibility = View.GONE
                            }
                        }
                        for (i in order.orderDetails.indices) {
                            viewList[i].bind(order.orderDetails[i])
                            viewList[i].visibility = View.VISIBLE
                            list += viewList[i]
                        }
                    }
                    list
                }
            }.let {
                // Runs on the main thread: empties the container, then adds each visible view from
                // the list.
                launch(Dispatchers.Main.immediate) {
                    findViewById<FlexboxLayout>(R.id.flContent).run {
                        removeAllViews()
                        it.forEach { view ->
                            if (view.visibility != View.VISIBLE) return@forEach
                            // Each item gets the full row width.
                            view.layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            (view.parent as? ViewGroup)?.removeView(view)
                            // The view was detached from any earlier parent first, since a view
                            // can have only one parent.
                            addView(view)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no order is bound; otherwise it returns the order after updating the views
     * and the amount fields.
     */
    private fun setPrice() = order?.run {
        val textColor: Int
        val typeface: Int
        val amountStr: String
        val coupon = defaultCoupon
        if (coupon != null) {
            textColor = ContextCompat.getColor(context, R.color.color_ff5f5f)
            // With a coupon, the label is its orderDiscount formatted with a "-" argument, in red
            // bold.
            amountStr = coupon.orderDiscount.toPrice(false, "-")
            orderPayAmount = coupon.payAmount
            orderDiscountAmount = coupon.totalDiscount
            typeface = Typeface.BOLD
        } else {
            // Only coupons with enable == 1 count: 3 coupons, 2 of them enabled, gives "2张可用"; a
            // null list counts as 0.
            val couponCount = coupons?.count {
                it.enable == 1
            } ?: 0
            if (couponCount == 0) {
                textColor = ContextCompat.getColor(context, R.color.c6)
                amountStr = "暂无可用"
                typeface = Typeface.NORMAL
            } else {
                textColor = ContextCompat.getColor(context, R.color.color_ff5f5f)
                amountStr = "${couponCount}张可用"
                typeface = Typeface.BOLD
            }
            orderPayAmount = payAmount
            orderDiscountAmount = discountAmount
        }
        // The discount text is built from the amount just chosen, so it follows the coupon
        // selection.
        val discountStr = orderDiscountAmount.toPrice(false, "已优惠")
        findViewById<TextView>(R.id.tvPreferentialPrice).text = discountStr
        findViewById<QMUIAlphaTextView>(R.id.tvGetCoupon).typeface = Typeface.defaultFromStyle(typeface)
        findViewById<QMUIAlphaTextView>(R.id.tvGetCoupon).setTextColor(textColor)
        findViewById<QMUIAlphaTextView>(R.id.tvGetCoupon).text = amountStr
        val priceStr = orderPayAmount.toYuan()
        findViewById<TextView>(R.id.tvPrice).text = priceStr
        orderPriceListener?.invoke(discountStr, priceStr)
        return@run this
    }
}
