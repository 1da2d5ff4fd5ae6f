/*
 * Shows a list of orders in a RecyclerView and picks one of two row layouts: a single-goods row,
 * or a row holding a horizontally scrolling nested list when an order has more than one detail
 * entry. onBindViewHolder fills the parts both layouts share (shop, price, status, item count,
 * action buttons), then hands off to onBindSingleHolder or onBindMultiHolder. Every tappable view
 * in a row shares one ViewClickListener, which turns the view id into a ClickListener type
 * constant and forwards it to the listener set through setClickListener. Taps inside the nested
 * list are turned into a row click by RvOnClickListener, and setData and addData redraw the whole
 * list after changing the data.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toYuanIntegerSize
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.bean.isValid

import coil.load

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * The adapter keeps a reference to the list it is given rather than a copy, so addData appends to
 * the caller's list.
 */
class OrderItemAdapter(private val context: Context, private var orderDetails: MutableList<FullOrderDetail>) : RecyclerView.Adapter<OrderItemAdapter.ViewHolder>() {

    /**
     * Stays null until setClickListener is called, and every dispatch uses a safe call, so taps do
     * nothing until then.
     */
    private var clickListener: ClickListener? = null

    /**
     * The constants tell the receiver which view was tapped; ivShop and tvShopName both report
     * TYPE_ITEM_SHOP.
     */
    interface ClickListener {

        companion object {

            const val TYPE_CANCEL_BTN = 1

            const val TYPE_PAY_BTN = 2

            const val TYPE_ITEM_VIEW = 3

            const val TYPE_ITEM_CONTRACT = 4

            const val TYPE_ITEM_RECEIVE = 5

            const val TYPE_ITEM_SHOP = 6

            const val TYPE_EVALUATION_BTN = 7

        }

        /**
         * position is the adapter position captured when the row was bound.
         */
        fun onClick(position: Int, detail: FullOrderDetail, type: Int)
    }

    /**
     * View type ids returned by getItemViewType and checked again in onCreateViewHolder and
     * onBindViewHolder.
     */
    private val singleType = 1
    private val multiType = 2

    /**
     * Used by both the outer adapter and each nested goods adapter.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Swaps the list reference and rebinds every row.
     */
    fun setData(orderDetails: MutableList<FullOrderDetail>) {
        this.orderDetails = orderDetails
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the current list and refreshes every row, not just the new range.
     */
    fun addData(orderDetails: List<FullOrderDetail>) {
        this.orderDetails.addAll(orderDetails)
        this.notifyDataSetChanged()
    }

    /**
     * Any view type other than multiType gets the single-goods layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == multiType) {
            val view = inflater.inflate(R.layout.ec_item_my_order_multi, parent, false)
            MultiViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.ec_item_my_order_single, parent, false)
            SingleViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // For example, 2 detail entries give multiType, while 1, 0 or a null list give singleType.
        val orderSize = orderDetails[position].orderDetails?.size ?: 0
        return if (orderSize > 1) multiType else singleType

    }


    /****
     * 单个商品布局
     */
    private fun onBindSingleHolder(holder: SingleViewHolder, order: FullOrderDetail) {
        // A null or empty list shows the placeholder image and no goods name.
        if ((order.orderDetails?.size ?: 0) <= 0) {
            holder.ivGoods.load(R.mipmap.icon_placeholder) {}
            holder.tvGoodsName.text = ""
            return
        }
        // Shows the last detail entry, which is the only one when the list has size 1; the check
        // above makes the !! non-null.
        val goods = order.orderDetails!![order.orderDetails!!.size - 1]

        // 加载商品图
        goods.coverImg.apply {
            // The placeholder shows while the image loads and replaces it if the load fails.
            holder.ivGoods.load(this) {
                placeholder(R.mipmap.icon_placeholder)
                error(R.mipmap.icon_placeholder)
            }
        }
        holder.tvGoodsName.text = goods.goodsName
    }


    /****
     * 订单显示
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val order = orderDetails[position]
        // 加载商铺图
        if (2 == order.orderType) {
            // Orders of type 2 show a fixed points-mall icon and name in place of the shop's logo
            // and name.
            holder.ivShop.load(R.mipmap.user_icon_points_mall) {}
            holder.tvShopName.text = "积分商城"

            // The total amount is set first and stays if the order has no first detail entry.
            holder.tvPrice.text = order.payAmount.toYuanIntegerSize(holder.itemView.context.sp(14))
            // getOrNull and the safe call give null for both a null list and an empty one.
            val detailOrder = order.orderDetails?.getOrNull(0)
            if (detailOrder != null) {
                val payAmount = detailOrder.salePrice
                val payIntegral = detailOrder.pointsPrice
                // With salePrice above 0 the price reads "￥", the sale price, "+", the points and
                // "积分"; otherwise, for example with pointsPrice 500, it reads only "500积分".
                if (payAmount > 0) {
                    // The false argument makes SpanUtils treat the size as pixels, so each dp size
                    // goes through dpToPx first.
                    holder.tvPrice.text = SpanUtils()
                            .append("￥").setBold().setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .append(payAmount.toYuan()).setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                            .append("+").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .append("$payIntegral").setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                            .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .create()
                } else {
                    holder.tvPrice.text = SpanUtils()
                            .append("$payIntegral").setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                            .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                            .create()
                }
            }
        } else {
            // Orders of other types load the shop's own logo.
            order.logoImg.apply {
                holder.ivShop.load(this) {
                    placeholder(R.mipmap.icon_placeholder)
                    error(R.mipmap.icon_placeholder)
                }
            }
            holder.tvShopName.text = order.shopName

            // 显示总价
            holder.tvPrice.text = order.payAmount.toYuanIntegerSize(holder.itemView.context.sp(14))
        }

        // 状态
        holder.tvStatus.text = order.statusNodeName

        // 数量
        var goodsTotalNum = 0
        // Adds up goodsNum across the entries, so quantities 2 and 3 show "共5件"; a null list shows
        // "共0件".
        order.orderDetails?.forEach {
            goodsTotalNum += it.goodsNum
        }
        holder.tvNum.text = "共$goodsTotalNum" + "件"

        // 点击事件
        val listener = ViewClickListener(position, order)
        // One listener instance serves all of these views and tells them apart by id in
        // ViewClickListener.onClick.
        holder.btnCancel.setOnClickListener(listener)
        holder.btnPay.setOnClickListener(listener)
        holder.btnEvaluation.setOnClickListener(listener)
        holder.btnConfirm.setOnClickListener(listener)
        holder.btnCall.setOnClickListener(listener)
        holder.tvShopName.setOnClickListener(listener)
        holder.ivShop.setOnClickListener(listener)
        holder.itemView.setOnClickListener(listener)

        // 评价按钮默认隐藏
        holder.btnEvaluation.visibility = View.GONE

        // 显示商品布局
        if (getItemViewType(position) == singleType) {
            // The cast matches the holder class because onCreateViewHolder chose it from the same
            // getItemViewType result.
            onBindSingleHolder(holder as SingleViewHolder, order)
        } else {
            onBindMultiHolder(holder as MultiViewHolder, order, position)
        }

        // 根据商城订单的状态，显示操作一栏哪个按钮
        if (order.orderStatus == 6) {
            // Status 6 hides the whole button row but leaves each button's own visibility
            // unchanged.
            holder.containerBtnArea.visibility = View.GONE

        } else {
            holder.containerBtnArea.visibility = View.VISIBLE
            when (order.orderStatus) {
                // Awaiting payment layout: cancel and pay are shown.
                1 -> {
                    holder.btnCancel.visibility = View.VISIBLE
                    holder.btnPay.visibility = View.VISIBLE
                    holder.btnConfirm.visibility = View.GONE
                    holder.btnCall.visibility = View.GONE
                }

                // Cancel and call are shown.
                2 -> {
                    holder.btnCancel.visibility = View.VISIBLE
                    holder.btnPay.visibility = View.GONE
                    holder.btnConfirm.visibility = View.GONE
                    holder.btnCall.visibility = View.VISIBLE
                }

                // Only call is shown.
                3 -> {
                    holder.btnCancel.visibility = View.GONE
                    holder.btnPay.visibility = View.GONE
                    holder.btnConfirm.visibility = View.GONE
                    holder.btnCall.visibility = View.VISIBLE
                }

                // Call is shown, and confirm is shown unless refundStatus is 1, in which case only
                // call remains.
                4 -> {
                    holder.btnCancel.visibility = View.GONE
                    holder.btnPay.visibility = View.GONE
                    holder.btnConfirm.visibility = View.VISIBLE
                    holder.btnCall.visibility = View.VISIBLE

                    // 退款状态为 1 时不显示确认收货
                    holder.btnConfirm.visibility = if (order.refundStatus == 1) View.GONE else View.VISIBLE
                }

                // All four buttons are hidden, and only the evaluation button can appear.
                5 -> {
                    holder.btnCancel.visibility = View.GONE
                    holder.btnPay.visibility = View.GONE
                    holder.btnConfirm.visibility = View.GONE
                    holder.btnCall.visibility = View.GONE

                    // 可评价时显示评价按钮
                    if (order.evaluationStatus == 1) {
                        holder.btnEvaluation.visibility = View.VISIBLE
                        // isValid decides between a points prompt and plain "评价"; with maxPoints
                        // 20 the text is "评价得20积分", and a null maxPoints shows 0.
                        holder.btnEvaluation.text = if (order.evaluationEventRule.isValid()) {
                            // 评价得积分
                            "评价得${order.evaluationEventRule?.maxPoints ?: 0}积分"
                        } else ("评价")
                    }
                }
            }
        }


    }


    /****
     * 多个商品布局
     */
    private fun onBindMultiHolder(holder: MultiViewHolder, order: FullOrderDetail, position: Int) {

        // The layout manager and adapter are set again on every bind, so a recycled holder shows
        // the goods of the order now bound to it.
        holder.rvGoods.layoutManager = LinearLayoutManager(holder.rvGoods.context, LinearLayoutManager.HORIZONTAL, false)
        holder.rvGoods.adapter = object : RecyclerView.Adapter<GoodsViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
                val view = inflater.inflate(R.layout.ec_item_my_order_multi_item, parent, false)
                return GoodsViewHolder(view)
            }

            override fun getItemCount(): Int {
                // A null list gives an empty nested list.
                return order.orderDetails?.size ?: 0
            }

            override fun onBindViewHolder(holder: GoodsViewHolder, index: Int) {
                // The !! holds because getItemCount returns 0 whenever the list is null, so
                // binding never happens then.
                val goods = order.orderDetails!![index]

                // 加载商品图
                goods.coverImg.apply {
                    holder.ivGoods.load(this) {
                        placeholder(R.mipmap.icon_placeholder)
                        error(R.mipmap.icon_placeholder)
                    }
                }

                // 商品名称
                holder.tvGoodsName.text = goods.goodsName
            }
        }

        // 可滚动的 RecyclerView 嵌套在 RecyclerView 中，默认监听不到 onItemClick 事件，需要通过 OnTouchListener 来监听
        holder.rvGoods.setOnTouchListener(RvOnClickListener(context) {
            // performClick reaches the row's ViewClickListener, whose else branch reports
            // TYPE_ITEM_VIEW.
            holder.itemView.performClick()
        })


        // 复用的列表只添加一次分隔
        if (holder.rvGoods.itemDecorationCount > 0) {
            // A reused holder already has its decoration, and adding it again would stack the
            // offsets.
            return
        }
        holder.rvGoods.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // 商品之间留出间距
                if (parent.getChildAdapterPosition(view) < (holder.rvGoods.adapter?.itemCount ?: 0) - 1) {
                    outRect.right = QMUIDisplayHelper.dpToPx(8)
                }
            }
        })
    }

    /**
     * One row per order.
     */
    override fun getItemCount(): Int = orderDetails.size


    /**
     * Passing null stops click forwarding.
     */
    fun setClickListener(clickListener: ClickListener?) {
        this.clickListener = clickListener
    }

    /**
     * Both row layouts must contain every id looked up here, because findViewById runs for both
     * holder types.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivShop: ImageView = itemView.findViewById(R.id.ivShop)
        val tvShopName: TextView = itemView.findViewById(R.id.tvShopName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvNum: TextView = itemView.findViewById(R.id.tvNum)

        val btnCancel: Button = itemView.findViewById(R.id.btnCancel)
        val btnCall: Button = itemView.findViewById(R.id.btnCall)
        val btnEvaluation: Button = itemView.findViewById(R.id.btnEvaluation)
        val btnPay: Button = itemView.findViewById(R.id.btnPay)
        val btnConfirm: Button = itemView.findViewById(R.id.btnConfirm)
        val containerBtnArea: ViewGroup = itemView.findViewById(R.id.containerBtnArea)

    }

    class SingleViewHolder(itemView: View) : ViewHolder(itemView) {

        val ivGoods: ImageView = itemView.findViewById(R.id.ivGoods)
        val tvGoodsName: TextView = itemView.findViewById(R.id.tvGoodsName)

    }

    class MultiViewHolder(itemView: View) : ViewHolder(itemView) {

        val rvGoods: RecyclerView = itemView.findViewById(R.id.rvGoods)
        val clPrice: ConstraintLayout = itemView.findViewById(R.id.clPrice)

    }

    /**
     * Holder for one goods cell inside the nested horizontal list.
     */
    class GoodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivGoods: ImageView = itemView.findViewById(R.id.ivGoods)
        val tvGoodsName: TextView = itemView.findViewById(R.id.tvGoodsName)

    }


    /**
     * As an inner class it reads clickListener when the tap happens, so a listener set after
     * binding still gets clicks.
     */
    inner class ViewClickListener(private val position: Int, private val detail: FullOrderDetail) : View.OnClickListener {

        override fun onClick(v: View) {
            v.apply {
                // Any id not listed, including the row's itemView, falls through to
                // TYPE_ITEM_VIEW.
                when (id) {
                    R.id.btnCancel -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_CANCEL_BTN
                    )
                    R.id.btnPay -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_PAY_BTN
                    )
                    R.id.btnCall -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_ITEM_CONTRACT
                    )
                    R.id.btnConfirm -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_ITEM_RECEIVE
                    )
                    R.id.ivShop -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_ITEM_SHOP
                    )
                    R.id.tvShopName -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_ITEM_SHOP
                    )
                    R.id.btnEvaluation -> clickListener?.onClick(
                        position,
                        detail,
                        ClickListener.TYPE_EVALUATION_BTN
                    )
                    else -> clickListener?.onClick(position, detail, ClickListener.TYPE_ITEM_VIEW)
                }
            }
        }
    }

    /***
     * 列表可左右滑动时，外部View要拦截当前点击事件
     */
    class RvOnClickListener(context: Context, private val callback: (() -> Unit)?) : View.OnTouchListener {

        /**
         * onSingleTapConfirmed fires only once the detector rules out a double tap, and scrolls
         * and flings do not count as taps, so swiping the goods list does not open the order.
         */
        private val mGesture = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                callback?.invoke()
                return super.onSingleTapConfirmed(e)
            }
        })

        /**
         * Returning false leaves the event to the RecyclerView so it can still scroll; the
         * detector only watches the events.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            mGesture.onTouchEvent(event)
            return false
        }
    }
}
