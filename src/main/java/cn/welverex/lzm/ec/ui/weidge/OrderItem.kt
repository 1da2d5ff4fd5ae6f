/*
 * Renders one ordered goods line: cover image, name, specs, quantity, the discounted price, and
 * the sale price struck through. The layout is inflated and the strike-through flag is set once in
 * init. bind only copies fields from an OrderDetail into those views, so it can be called again to
 * reuse the view.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.OrderDetail

import kotlinx.android.synthetic.main.ec_layout_food_order_detail_item.view.*

/**
 * 订单商品 item
 */
internal class OrderItem(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_food_order_detail_item, this, true)
        // Strike-through is added to this paint's other flags.
        tvDiscount.paint.flags = tvDiscount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
    }

    /**
     * 订单商品展示
     */
    fun bind(order: OrderDetail): OrderDetail {


        // Loads the cover image through loadRound, passing 4 as its second argument.
        ivLogo.loadRound(order.coverImg, 4)
        tvName.text = order.goodsName
        // discountPrice is the price shown normally, while salePrice goes to the struck-through
        // tvDiscount.
        tvOrderPrice.text = order.discountPrice.toYuan()
        tvSpecifications.text = order.goodsSpecsDesc
        tvNum.text = "x" + order.goodsNum
        tvDiscount.text = order.salePrice.toPrice()

        // Returns the same object it was given, so callers can chain on it.
        return order
    }
}
