/*
 * Shows the shopping cart as one row per shop (ShoppingCartOrder), each row holding a nested
 * RecyclerView of that shop's items, and keeps selection and deletion in step between the two
 * levels. Rows report back only through the selectListener and deleteListener lambdas handed over
 * in onCreateViewHolder. The adapter tracks the selected shop in currentSelectOrder and
 * currentSelectPosition, and selecting in one shop clears a different, previously selected shop.
 * Partial redraws use notifyItemChanged with the DEFAULT_SELECT_ACTION or
 * REFRESH_SELECT_STATUS_ACTION payload, which reach the holder's refresh instead of bind. Deleting
 * an item also removes its ShopCartItemDb row, and refreshData writes fresh values into rows
 * already stored.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction

import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.bean.ShoppingCartOrder
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.GoodsShoppingCartCouponDialog
import cn.welverex.lzm.ec.ui.GoodsShopActivity

/**
 * goodsSelectListener is told of every selection change, true for a selection and false for a
 * deselection, after the adapter has updated its current-shop tracking.
 */
class GoodsShoppingCartAdapter(
    private val context: Context,
    goodsSelectListener: (Boolean) -> Unit
) : RecyclerView.Adapter<GoodsShoppingCartAdapter.GoodsShoppingCartViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * This main-thread handler defers a notifyItemChanged that can be requested while a row is
     * being bound (see defaultSelect). RecyclerView does not accept change notifications at that
     * point.
     */
    internal val myHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * One view pool is shared by every shop row's nested list, so item views released by one shop
     * can be reused by another.
     */
    private val pool = RecyclerView.RecycledViewPool()
    /**
     * 删除所有商品的监听
     */
    var actionDeleteListener: (() -> Unit)? = null
    /**
     * The adapter owns this list. refreshData copies the caller's orders into it rather than
     * keeping the caller's list.
     */
    private var dataList: MutableList<ShoppingCartOrder> = mutableListOf()
    /**
     * A row calls this with (selected, order, row position). On a deselection the shop stays
     * current while any of its items is still selected. For example, unticking one of two ticked
     * items keeps it current, while unticking the last one clears both fields.
     */
    private val selectListener = { boolean: Boolean, shoppingCartOrder: ShoppingCartOrder, pos: Int ->
        if (!boolean) {
            val selectItem = shoppingCartOrder.goodsList.firstOrNull { it.isSelected }
            if (selectItem == null) {
                currentSelectOrder = null
                currentSelectPosition = null
            } else {
                currentSelectOrder = shoppingCartOrder
                currentSelectPosition = pos
            }
        } else {
            //全选时发现之前选中了其他的商铺 需要取消其他商铺的选中
            val order = currentSelectOrder
            // A shop counts as different when either its id or its name differs. Its items are
            // unticked in the model, and its row is redrawn through the payload path so that only
            // the select state updates.
            if (order != null && (order.shopId != shoppingCartOrder.shopId || order.shopName != shoppingCartOrder.shopName)) {
                //取消其他商铺的全选
                val oldPos = this.currentSelectPosition
                oldPos?.let { position ->
                    order.isAllSelected = false
                    order.goodsList.forEach { item ->
                        item.isSelected = false
                    }
                    // This is posted because the listener can run inside onBindViewHolder through
                    // the DEFAULT_SELECT_ACTION click, where a direct notify is rejected.
                    myHandler.post {
                        notifyItemChanged(position, REFRESH_SELECT_STATUS_ACTION)
                    }
                }
            }
            this.currentSelectOrder = shoppingCartOrder
            this.currentSelectPosition = pos
        }
        goodsSelectListener(boolean)
    }

    /**
     * 当前选择的shopId 和 shopName
     */
    var currentSelectOrder: ShoppingCartOrder? = null

    /**
     * 当前选择的position
     */
    internal var currentSelectPosition: Int? = null
    /**
     * A row calls this after removing its last item, and the order is dropped only when its goods
     * list is empty or null. A selected position after the removed row shifts down by one: a
     * current position of 3 with row 1 removed gives 2. When no shops remain, actionDeleteListener
     * runs instead of a redraw.
     */
    private val deleteListener = { shoppingCartOrder: ShoppingCartOrder, _: Int ->
        val list = shoppingCartOrder.goodsList
        if (list?.isEmpty() != false) {
            val removedIndex = dataList.indexOf(shoppingCartOrder)
            dataList.remove(shoppingCartOrder)
            currentSelectPosition?.let { if (removedIndex in 0 until it) currentSelectPosition = it - 1 }
            if (dataList.isEmpty()) {
                actionDeleteListener?.invoke()
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaces all orders and marks every item banned when its shop's shopStatus is 2. Each item
     * already stored in ShopCartItemDb, looked up by goodsId and skuId, gets the new values copied
     * in and is saved. Items not yet stored are not inserted, and the selection fields are left
     * unchanged.
     */
    fun refreshData(list: List<ShoppingCartOrder>) {
        this.dataList.clear()
        this.dataList.addAll(list)
        dataList.forEach {
            //判断门店是否禁用
            it.goodsList.forEach { item ->
                item.setBan(it.shopStatus == 2)
                //用新数据更新数据库中已存储的购物车项
                val storedItem = ShopCartItemDb.queryShopCartItemBySkuId(item.goodsId, item.skuId)
                storedItem?.let { stored ->
                    stored.reset(item)
                    ShopCartItemDb.save(stored)
                }
            }
        }
        notifyDataSetChanged()
    }

    /**
     * 全选
     */
    fun selectAll(select: Boolean) {
        // Sets every shop and every item to the same state and redraws each row through the
        // payload path. currentSelectOrder and currentSelectPosition are not changed here.
        dataList.forEachIndexed { index, it ->
            it.isAllSelected = select
            it.goodsList?.forEach { item ->
                item.isSelected = select
            }
            notifyItemChanged(index, REFRESH_SELECT_STATUS_ACTION)
        }
    }

    /**
     * 删除某些数据
     */
    fun deleteItems(list: List<ShopCartItem>) {
        // Removes items only from the currently selected shop, and does nothing when there is
        // none. Items are matched with contains, that is by equals. A shop left empty is removed
        // and the selection is cleared. ShopCartItemDb is not touched, and the whole list is
        // rebound afterwards.
        currentSelectOrder?.let {
            val willRemoveList = it.goodsList?.filter { item -> list.contains(item) }
            if (willRemoveList != null) {
                it.goodsList?.removeAll(willRemoveList)
            }
            val goodList = it.goodsList
            if (goodList?.isEmpty() != false) {
                dataList.remove(it)
                currentSelectOrder = null
                currentSelectPosition = null
            }
            notifyDataSetChanged()
        }
    }

    // 判断适配器是否为空
    fun isEmpty(): Boolean {
        return dataList.isEmpty()
    }

    fun selectData(): List<ShopCartItem> {
        val list = mutableListOf<ShopCartItem>()
        dataList.forEach {
            // Collects, shop by shop in list order, the items that are selected and whose status
            // is 2. Selected items with any other status are left out.
            val selectList = it.goodsList.filter { item -> item.isSelected && item.status == 2 }
            list.addAll(selectList)
        }
        return list
    }

    /**
     * 默认选择第几个
     */
    fun defaultSelect(index: Int) {
        // The payload makes that row run its select-icon click (see refresh). The click toggles
        // the shop and reports it like a user tap, so calling this on a shop that is already fully
        // selected deselects it.
        notifyItemChanged(index, DEFAULT_SELECT_ACTION)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsShoppingCartViewHolder {
        val view = inflater.inflate(R.layout.ec_layout_goods_shopping_cart_adapter, parent, false)
        // Each holder gets the shared pool and the two adapter lambdas, which are its only way to
        // change adapter state.
        return GoodsShoppingCartViewHolder(context, view, inflater, pool, selectListener, deleteListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GoodsShoppingCartViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    /**
     * Only the first payload is used, and it must be a String. With no payload the call falls
     * through to the full bind above.
     */
    override fun onBindViewHolder(holder: GoodsShoppingCartViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val action = payloads[0] as String
            holder.refresh(dataList[position], action)
        }
    }

    /**
     * One shop row. bind sets both order and pos, while refresh updates only order, so pos keeps
     * the value from the last full bind.
     */
    class GoodsShoppingCartViewHolder(
        context: Context,
        itemView: View,
        inflater: LayoutInflater,
        pool: RecyclerView.RecycledViewPool,
        internal val goodsSelectListener: (Boolean, ShoppingCartOrder, Int) -> Unit,
        private val actionDeleteListener: (ShoppingCartOrder, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private val tvShopName by lazy { itemView.findViewById<TextView>(R.id.tvShopName) }
        private val llShopName by lazy { itemView.findViewById<LinearLayout>(R.id.llShopName) }
        internal val ivSelect by lazy { itemView.findViewById<ImageView>(R.id.ivSelect) }
        private val tvCoupon by lazy { itemView.findViewById<TextView>(R.id.tvCoupon) }
        internal val rvItem by lazy { itemView.findViewById<RecyclerView>(R.id.rvItem) }
        private val tvShopStatus by lazy { itemView.findViewById<TextView>(R.id.tvShopStatus) }

        /**
         * Created on first use, which is the first bind or the first select change. Building it
         * also attaches the swipe helper, the layout manager and the shared pool to rvItem. The
         * item callback sets isAllSelected to true only when the change was a selection and no
         * item remains unselected.
         */
        private val adapter by lazy {
            val itemAdapter = GoodsShoppingCartItemAdapter(context, inflater) {
                order?.let { shopOrder ->
                    if (it) {
                        //判断剩余没有被选中的商品
                        val item = shopOrder.goodsList?.firstOrNull { item -> !item.isSelected }
                        if (item == null) {
                            shopOrder.isAllSelected = true
                            ivSelect.setSvgImage(R.drawable.ec_svg_goods_selected, R.color.c1)
                        } else {
                            shopOrder.isAllSelected = false
                            ivSelect.setImageResource(R.mipmap.ec_icon_goods_un_select)
                        }
                    } else {
                        shopOrder.isAllSelected = false
                        ivSelect.setImageResource(R.mipmap.ec_icon_goods_un_select)
                    }
                    // The outer listener is told only once the row has a position, that is, after
                    // bind.
                    pos?.let { position -> this.goodsSelectListener(it, shopOrder, position) }
                }
            }
            // Swiping an item and tapping its revealed action both delete the item at its current
            // adapter position. A position of -1 fails the bounds check in deleteGoodsItem and is
            // ignored.
            val item = QMUIRVItemSwipeAction(true, object : QMUIRVItemSwipeAction.Callback() {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
                    //滑动事件 与 点击删除事件一样
                    viewHolder?.adapterPosition?.let { pos -> deleteGoodsItem(pos) }
                }

                override fun onClickAction(swipeAction: QMUIRVItemSwipeAction?, viewHolder: RecyclerView.ViewHolder?, action: QMUISwipeAction?) {
                    viewHolder?.adapterPosition?.let { pos -> deleteGoodsItem(pos) }
                }

                override fun getSwipeDirection(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
                    return 1
                }
            })
            item.attachToRecyclerView(rvItem)
            rvItem.layoutManager = LinearLayoutManager(itemView.context)
            rvItem.setRecycledViewPool(pool)
            rvItem.adapter = itemAdapter
            itemAdapter
        }
        internal var pos: Int? = null
        internal var order: ShoppingCartOrder? = null

        /**
         * 当前门店是否全选
         */
        private var select: Boolean
            get() {
                return order?.isAllSelected ?: false
            }
            set(value) {
                order?.let { itemOrder ->
                    if (itemOrder.shopStatus == 2) {
                        //跳过选择
                        itemOrder.isAllSelected = false
                        ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                    } else {
                        itemOrder.isAllSelected = value
                        itemOrder.goodsList?.forEachIndexed { index, item ->
                            item.isSelected = value
                            adapter.notifyItemChanged(index, REFRESH_SELECT_STATUS_ACTION)
                        }
                        if (value) {
                            ivSelect.setSvgImage(R.drawable.ec_svg_goods_selected, R.color.c1)
                        } else {
                            ivSelect.setImageResource(R.mipmap.ec_icon_goods_un_select)
                        }
                    }
                }
            }

        init {
            // A tap toggles the whole shop and is ignored for banned shops. The setter updates the
            // model and icons first, then the new value is reported together with the row
            // position.
            ivSelect.setOnClickListener {
                order?.let { order ->
                    if (order.shopStatus == 2) return@setOnClickListener
                    select = !select
                    val currentPos = pos ?: return@setOnClickListener
                    goodsSelectListener(select, order, currentPos)
                }
            }
            llShopName.setOnClickListener {
                order?.let {
                    GoodsShopActivity.lunch(itemView.context, it.shopId)
                }
            }
            // A coupon dialog already shown under the same tag is removed synchronously before the
            // new one is shown, so at most one exists. A context that is not a FragmentActivity
            // does nothing, and a null shop name is passed as an empty string.
            tvCoupon.setOnClickListener {
                order?.let {
                    itemView.context?.let { itemContext ->
                        if (itemContext is FragmentActivity) {
                            val tag = GoodsShoppingCartCouponDialog::class.java.simpleName
                            val oldDialog = itemContext.supportFragmentManager.findFragmentByTag(tag)
                            if (oldDialog != null && oldDialog is GoodsShoppingCartCouponDialog) {
                                val transaction = itemContext.supportFragmentManager.beginTransaction()
                                transaction.remove(oldDialog)
                                transaction.commitNowAllowingStateLoss()
                            }
                            val dialog = GoodsShoppingCartCouponDialog()
                            dialog.show(itemContext.supportFragmentManager, tag, it.shopName ?: "", it.shopId)
                        }
                    }
                }
            }
        }

        /**
         * 更新全选状态
         */
        fun bind(shoppingCartOrder: ShoppingCartOrder, position: Int): ShoppingCartOrder {
            this.order = shoppingCartOrder
            this.pos = position
            tvShopName.text = shoppingCartOrder.shopName
            // For shopStatus 2, tvCoupon becomes a paused-business label, the select icon is
            // disabled and the status line is hidden.
            if (shoppingCartOrder.shopStatus == 2) {
                tvCoupon.visibility = View.VISIBLE
                tvCoupon.text = "暂停营业"
                tvCoupon.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_ff7a7a))
                tvCoupon.setBackgroundResource(R.drawable.ec_bg_goods_shopping_cart_adapter_ban)
                ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                ivSelect.isEnabled = false
                tvShopStatus.visibility = View.GONE
            } else {
                // The coupon entry is visible only when hasCoupons is 1. The status line shows
                // only when shopStatus is 1 and resting is 1.
                tvCoupon.visibility = if (shoppingCartOrder.hasCoupons == 1) View.VISIBLE else View.GONE
                tvCoupon.text = "领券"
                tvCoupon.setTextColor(ContextCompat.getColor(itemView.context, R.color.color_ff7400))
                tvCoupon.setBackgroundResource(R.drawable.ec_bg_goods_shopping_cart_adapter_get_coupon)
                ivSelect.isEnabled = true
                // Only the icon is updated here, so the items keep their own selection.
                if (shoppingCartOrder.isAllSelected) {
                    ivSelect.setSvgImage(R.drawable.ec_svg_goods_selected, R.color.c1)
                } else {
                    ivSelect.setImageResource(R.mipmap.ec_icon_goods_un_select)
                }
                tvShopStatus.visibility = if (shoppingCartOrder.shopStatus == 1 && shoppingCartOrder.resting == 1) View.VISIBLE else View.GONE
            }
            val goodsList = shoppingCartOrder.goodsList
            // The first bind creates the inner adapter here.
            adapter.refresh(goodsList)
            return shoppingCartOrder
        }

        /**
         * 只需要更新选中状态
         */
        fun refresh(shoppingCartOrder: ShoppingCartOrder, payload: String): ShoppingCartOrder {
            // Used only for payload updates, and pos is left unchanged.
            this.order = shoppingCartOrder
            if (payload == REFRESH_SELECT_STATUS_ACTION) {
                // Assigning through the setter rewrites every item's isSelected to match the shop
                // flag.
                select = shoppingCartOrder.isAllSelected
            } else if (payload == DEFAULT_SELECT_ACTION) {
                // Runs the click listener from init, which toggles the shop and reports the change
                // to the adapter.
                ivSelect.performClick()
            }
            return shoppingCartOrder
        }

        /**
         * 删除某个商品
         */
        internal fun deleteGoodsItem(pos: Int): ShoppingCartOrder? {
            // pos here is the item index in the nested list, not this row's position. An
            // out-of-range index is ignored but still returns the order. The stored cart row is
            // removed first, then the model item. A shop left empty is handed to the adapter's
            // deleteListener; otherwise the inner adapter removes just that item.
            val shopOrder = order ?: return null
            val list = shopOrder.goodsList
            if (pos >= 0 && pos < list.size) {
                val remove = shopOrder.goodsList[pos]
                val cartItem = ShopCartItemDb.queryShopCartItemBySkuId(remove.goodsId, remove.skuId)
                cartItem?.let { cart -> ShopCartItemDb.remove(cart) }
                shopOrder.goodsList.remove(remove)
                if (shopOrder.goodsList.isEmpty()) {
                    //父类需要进行数据删除
                    this.pos?.let { actionDeleteListener(shopOrder, it) }
                } else {
                    adapter.removeItem(remove, pos)
                }
            }
            return shopOrder
        }
    }

    /**
     * These are the payload strings passed to notifyItemChanged and compared in refresh.
     */
    companion object {
        const val DEFAULT_SELECT_ACTION = "default_select"
        const val REFRESH_SELECT_STATUS_ACTION = "refresh_select_status"
    }

}

private const val DEFAULT_SELECT = "default_select" // 默认有商品选中

private const val REFRESH_SELECT_STATUS = "refresh_select_status" // 刷新选中状态
