/*
 * Shows one order's shop header, goods list, delivery fee, discounts and total inside a
 * LinearLayout inflated from a layout resource. The constructor reads one styleable flag and
 * attaches a BalanceAdapter to the goods list. setOrderDetail later feeds that adapter and fills
 * the price views. Its startOrderType argument switches between a points-mall display, built from
 * the first order line only, and the normal display, built from the order's pay amount. setRefund,
 * the listener setters and setOrderDetail all act on the same child views, so the call that runs
 * last decides their text and visibility.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toYuanNumSize
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.widget.NoScrollListview
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.BalanceAdapter
import cn.welverex.lzm.ec.data.bean.FullOrderDetail

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class OrderDetailsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var fullOrderDetail: FullOrderDetail? = null
    /**
     * Created once in init and never reassigned, which is what lets setOrderDetail use it with a
     * non-null assertion.
     */
    private var balanceAdapter: BalanceAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_view_order_details, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.OrderDetailsView)

        // The attribute defaults to true, so ivShopName is hidden only when a layout sets it to
        // false explicitly.
        val visible = array.getBoolean(R.styleable.OrderDetailsView_shop_name_click_able, true)
        if (!visible) {
            findViewById<ImageView>(R.id.ivShopName).visibility = View.GONE
        }
        // Recycled only after the attribute has been read; reading the array after recycle is not
        // allowed.
        array.recycle()

        //订单商品列表
        balanceAdapter = BalanceAdapter(context, true)
        findViewById<NoScrollListview>(R.id.lvGoodsList).adapter = balanceAdapter
    }

    /**
     * setOrderDetail's normal branch sets tvTotalDiscounts back to VISIBLE, so calling this first
     * and setOrderDetail afterwards undoes that part.
     */
    fun setRefund() {
        findViewById<TextView>(R.id.tvPricePrefix).text = "退款金额："
        findViewById<ImageView>(R.id.ivShopName).visibility = View.GONE
        findViewById<TextView>(R.id.tvTotalDiscounts).visibility = View.GONE
    }

    /**
     *  添加点击
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        // Replaces any listener set earlier, because the list holds only one item-click listener.
        findViewById<NoScrollListview>(R.id.lvGoodsList).onItemClickListener = listener
    }

    /**
     * 设置订单详情
     */
    fun setOrderDetail(model: FullOrderDetail?, startOrderType: String?) {
        // A null model is stored but changes no views, so they keep whatever the previous call
        // showed.
        this.fullOrderDetail = model
        if (model != null) {
            if ("integral" == startOrderType) {
                findViewById<TextView>(R.id.tvShopName).text = "积分商城"
                findViewById<ConstraintLayout>(R.id.expressView).visibility = View.GONE
                findViewById<TextView>(R.id.tvTotalDiscounts).visibility = View.GONE
                if (model.orderDetails != null && model.orderDetails.size > 0) {
                    // Worked example: salePrice 500, pointsPrice 30, goodsNum 2 gives toYuan(1000)
                    // + "60" with the points label. With salePrice 0, only "60" and the label are
                    // shown.
                    if (model.orderDetails[0].salePrice > 0) {
                        findViewById<TextView>(R.id.tvPriceCount).text =
                            SpanUtils().append("￥").setBold()
                                .setFontSize(QMUIDisplayHelper.dpToPx(12), false)
                                .append((model.orderDetails[0].salePrice * model.orderDetails[0].goodsNum).toYuan())
                                .setFontSize(QMUIDisplayHelper.dpToPx(18), false)
                                .append("+").setFontSize(QMUIDisplayHelper.dpToPx(12), false)
                                .append(((model.orderDetails[0].pointsPrice * model.orderDetails[0].goodsNum).toString()))
                                .setFontSize(QMUIDisplayHelper.dpToPx(18), false)
                                .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(12), false)
                                .create()
                    } else {
                        findViewById<TextView>(R.id.tvPriceCount).text =
                            SpanUtils()
                                .append(((model.orderDetails[0].pointsPrice * model.orderDetails[0].goodsNum).toString()))
                                .setFontSize(QMUIDisplayHelper.dpToPx(18), false)
                                .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(12), false)
                                .create()
                    }
                }
            } else {
                // Non-integral orders show the shop's own name and bring back the views that the
                // integral branch hides.
                findViewById<TextView>(R.id.tvShopName).text = model.shopName
                findViewById<ConstraintLayout>(R.id.expressView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvTotalDiscounts).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvPriceCount).text =
                    model.payAmount.toYuanNumSize(sp(20))
            }

            // 商品
            balanceAdapter!!.setData(model.orderDetails, startOrderType)

            // 配送费
            findViewById<TextView>(R.id.tvExpressFee).text =
                model.deliveryFee.toYuanNumSize(sp(14))
            // A fee of zero or less overwrites the amount set just above with a free-delivery
            // label, chosen by type 1 versus any other type.
            if (model.deliveryFee <= 0) {
                findViewById<TextView>(R.id.tvExpressFee).text =
                    if (model.type == 1) "免配送费" else "免运费"
                findViewById<TextView>(R.id.tvExpressFee).setTypeface(Typeface.DEFAULT)
            } else {
                findViewById<TextView>(R.id.tvExpressFee).setTypeface(Typeface.DEFAULT_BOLD)
            }
            // The fee's key label follows the same type 1 versus other split as the free label
            // above.
            findViewById<TextView>(R.id.tvExpressKey).text =
                if (model.type == 1) "配送费" else "运费"

            //优惠
            ViewUtil.showView(findViewById<RelativeLayout>(R.id.viCoupon), model.discountAmount > 0)
            // 优惠
            findViewById<TextView>(R.id.tvTotalDiscounts).text =
                "已优惠${model.discountAmount.toPrice()}"
            findViewById<TextView>(R.id.tvCouponDesc).text = model.couponDes
            ViewUtil.showView(findViewById<RelativeLayout>(R.id.viCoupon), model.orderDiscount > 0)

            var string =
                SpannableString(model.orderDiscount.toPrice(true, "-"))
            // Characters from index 2 to the end get 14sp. The first two keep the TextView's own
            // size, so the formatted text needs at least two characters.
            string.setSpan(
                AbsoluteSizeSpan(sp(14), false),
                2,
                string.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            findViewById<TextView>(R.id.tvCouponValue).text = string
        }

    }

    /**
     * 点击商家
     */
    fun setOnClickShopDetails(block: () -> Unit) {
        // The block runs each time the whole shop row is clicked, not only the name.
        findViewById<RelativeLayout>(R.id.rlShop).onClick {
            block()
        }
    }
}
