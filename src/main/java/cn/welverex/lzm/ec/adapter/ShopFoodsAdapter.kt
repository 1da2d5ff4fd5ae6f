/*
 * RecyclerView adapter that lists a shop's goods with image, name, sales count, current and
 * struck-through prices, and a quantity control chosen by stock, specs and opening state. Rows
 * enter through refreshData or addData, and onBindViewHolder draws each full row through
 * ShopFoodsViewHolder.bind. Partial updates go through notifyItemChanged with a string payload,
 * which routes to refresh and redraws only the count controls or the name's selected state. Cart
 * counts are reread from ShopCartItemDb into each item before its row is notified, and shopOpening
 * is read at bind time, so changing it alone does not redraw visible rows.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.post
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.FoodDetailActivity
import cn.welverex.lzm.ec.ui.weidge.AddGoodView
import cn.welverex.lzm.ec.ui.weidge.GoodsSpecificationsView
import cn.welverex.lzm.ec.utils.getPriceText

/**
 * 商店所有商品
 */
class ShopFoodsAdapter(private val context: Activity) : RecyclerView.Adapter<ShopFoodsAdapter.ShopFoodsViewHolder>() {
    /**
     * Rows in display order; the passed-in lists are not kept, only their elements are added here.
     */
    private val itemList: MutableList<ShopCartItem> = mutableListOf()

    /**
     * Read on every bind and refresh; set it before notifying rows so controls match the shop's
     * state.
     */
    var shopOpening: Boolean = false

    fun refreshData(list: List<ShopCartItem>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends and notifies only the new range, e.g. 10 existing rows plus 5 new gives
     * notifyItemRangeInserted(10, 5); an empty list returns early without notifying.
     */
    fun addData(list: List<ShopCartItem>) {
        if (list.isEmpty()) return
        val startPositionInsert = itemList.size
        itemList.addAll(list)
        notifyItemRangeInserted(startPositionInsert, list.size)
    }

    /**
     * Stops at the first row matching both shopId and goodsId and refreshes only its count; with
     * no match nothing is changed or notified.
     */
    fun refreshGoodsNum(shopId: Int, goodsId: Int) {
        itemList.forEachIndexed { index, cartItem ->
            if (cartItem.shopId == shopId && cartItem.goodsId == goodsId) {
                resetGoodsNum(cartItem)
                notifyItemChanged(index, REFRESH_GOODS_NUM)
                return
            }
        }
    }

    /**
     * Rereads every row's count from the database and sends each row a count-only payload.
     */
    fun refreshAllGoodsNum() {
        itemList.forEachIndexed { index, cartItem ->
            resetGoodsNum(cartItem)
            notifyItemChanged(index, REFRESH_GOODS_NUM)
        }
    }

    /**
     * 寻找商品类别的adapter位置
     */
    fun findTypePosition(groupName: String): Int {
        // Returns the first row whose groupName matches, or RecyclerView.NO_POSITION when none
        // does.
        itemList.forEachIndexed { index, cartItem ->
            if (cartItem.groupName == groupName) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * 寻找商品adapter位置
     */
    fun findGoodsPosition(goodsId: Int): Int {
        itemList.forEachIndexed { index, cartItem ->
            if (cartItem.goodsId == goodsId) {
                return index
            }
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Out-of-range indexes are ignored; the flag is only set to true here and never cleared.
     */
    fun setSelect(index: Int) {
        if (index < 0 || index >= itemList.size) {
            return
        }
        itemList[index].isSelectFromOutShop = true
        notifyItemChanged(index, REFRESH_GOODS_NAME_STATUS)
    }

    /**
     * 是否最后一个商品
     */
    fun isLastItem(index: Int): Boolean {
        // On an empty list this compares against -1, so it is false for every valid index.
        return index == itemList.size - 1
    }

    /**
     * An item absent from the database gets a count of 0.
     */
    private fun resetGoodsNum(item: ShopCartItem) {
        val itemFromDb = ShopCartItemDb.getFoodShopCartItem(item.shopId, item.goodsId)
        item.goodsNum = itemFromDb?.goodsNum ?: 0
    }

    class ShopFoodsViewHolder(private val context: Activity, itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holders are reused, so listeners set once in init read this field to act on whichever
         * row is currently bound.
         */
        private var item: ShopCartItem? = null

        private val ivFood: ImageView by lazy { itemView.findViewById(R.id.ivFood) as ImageView }
        private val tvName: TextView by lazy { itemView.findViewById(R.id.tvName) as TextView }
        private val tvSales: TextView by lazy { itemView.findViewById(R.id.tvSales) as TextView }
        private val tvPrice: TextView by lazy { itemView.findViewById(R.id.tvPrice) as TextView }
        private val tvFoodTip: TextView by lazy { itemView.findViewById(R.id.tvFoodTip) as TextView }
        private val tvDiscountPrice: TextView by lazy { itemView.findViewById(R.id.tvDiscountPrice) as TextView }
        private val viewAddGood: AddGoodView by lazy { itemView.findViewById(R.id.viewAddGood) as AddGoodView }
        private val viewSpecifications: GoodsSpecificationsView by lazy { itemView.findViewById(R.id.viewSpecifications) as GoodsSpecificationsView }

        init {
            // Adds strike-through to the paint's flags, so the original price shows crossed out.
            tvDiscountPrice.paint.flags = tvDiscountPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            viewAddGood.from = ChangeGoodsNumEvt.FROM_ACTIVITY
            // When the count control reaches its limit, the count is saved and an event carrying
            // the current row's shop, goods and sku ids is posted.
            viewAddGood.goodsNumReachLimit = {
                viewAddGood.saveToDb()
                item?.let {
                    post(ChangeGoodsNumEvt(viewAddGood.from, it.shopId, it.goodsId, it.skuId))
                }
            }
            itemView.setOnClickListener {
                item?.let {
                    FoodDetailActivity.lunch(context, it.goodsId, 1)
                }
            }
        }

        /**
         * @param isShopOpening 店铺营业状态
         */
        fun bind(item: ShopCartItem, pos: Int, isShopOpening: Boolean) {
            this.item = item

            ivFood.loadRound(item.coverImg, 4)

            tvName.text = item.goodsName
            tvName.isSelected = item.isSelectFromOutShop


            tvSales.text = "已售${item.sales}"

            // The discounted price is the main price; salePrice goes to the struck-through view
            // below.
            tvPrice.text = item.discountPrice.toPrice().getPriceText(itemView.context)

            tvDiscountPrice.text = item.salePrice.toPrice()

            setGoodsNum(isShopOpening)
        }

        fun refresh(item: ShopCartItem, pos: Int, isShopOpening: Boolean, payload: String) {
            this.item = item

            if (REFRESH_GOODS_NUM == payload) {
                setGoodsNum(isShopOpening)
            } else if (REFRESH_GOODS_NAME_STATUS == payload) {
                tvName.isSelected = item.isSelectFromOutShop
            }
        }

        /**
         * @param isShopOpening 店铺营业状态
         */
        private fun setGoodsNum(isShopOpening: Boolean) = item?.also {
            // In stock and open shows exactly one control, AddGoodView for single-spec goods or
            // GoodsSpecificationsView for multi-spec; in stock but closed hides both; out of stock
            // hides both and shows the tip only while open.
            if (it.stock > 0) {
                if (isShopOpening) {

                    if (it.isMultiSpecs) {
                        // Multi-spec goods show a total count taken from the database for
                        // goodsInfo instead of a per-item stepper.
                        viewSpecifications.tipCount(ShopCartItemDb.getFoodCount(it.goodsInfo), it.goodsInfo)
                    } else {
                        viewAddGood.bind(it)
                    }


                    ViewUtil.showView(viewAddGood, !it.isMultiSpecs)
                    ViewUtil.showView(viewSpecifications, it.isMultiSpecs)

                } else {
                    ViewUtil.showView(viewAddGood, false)
                    ViewUtil.showView(viewSpecifications, false)
                }

                // The tip is only for out-of-stock rows, so it is hidden here for reused holders.
                tvFoodTip.visibility = View.GONE
            } else {
                viewAddGood.visibility = View.GONE
                viewSpecifications.visibility = View.GONE

                ViewUtil.showView(tvFoodTip, isShopOpening)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopFoodsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.ec_item_shop_food_adapter, parent, false)
        return ShopFoodsViewHolder(context, view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: ShopFoodsViewHolder, position: Int) {
        holder.bind(itemList[position], position, shopOpening)
    }

    override fun onBindViewHolder(holder: ShopFoodsViewHolder, position: Int, payloads: MutableList<Any>) {
        // No payload means a full rebind; super forwards to the two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is used, so when several notifications are merged the others
            // are dropped; every payload this adapter sends is one of the String constants.
            val payload = payloads[0] as String
            holder.refresh(itemList[position], position, shopOpening, payload)
        }
    }

    /**
     * Payload keys that refresh matches to choose which part of a row to redraw.
     */
    companion object {
        private const val REFRESH_GOODS_NAME_STATUS = "refresh_goods_name_status"
        private const val REFRESH_GOODS_NUM = "refresh_goods_num"
    }

}
