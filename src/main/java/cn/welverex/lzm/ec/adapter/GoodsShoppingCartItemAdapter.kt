/*
 * Shows shopping cart entries in a RecyclerView whose rows can be swiped to reveal one delete
 * action. The adapter keeps its own list, which refresh replaces wholesale and removeItem shrinks.
 * Each row holder draws one ShopCartItem according to its stock, status and ban flag. Selection
 * lives on the item itself: tapping the select icon flips isSelected and reports the value read
 * back through the listener passed in at construction. A partial rebind with the payload
 * "refresh_select_status" repaints only the select icon; the rest of the row is redrawn only by a
 * full bind.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.sp2px
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import cn.welverex.lzm.ec.ui.weidge.AddGoodView

import coil.load

import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder

/**
 * 购物车列表适配器
 */
internal class GoodsShoppingCartItemAdapter(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val goodsSelectListener: (Boolean) -> Unit
) :
    RecyclerView.Adapter<GoodsShoppingCartItemAdapter.GoodsShoppingCartItemViewHolder>() {

    /**
     * Adapter-owned list: adding to or removing from the caller's list has no effect until refresh
     * is called again, though the items themselves are shared.
     */
    private val dataList: MutableList<ShopCartItem> = mutableListOf()

    fun refresh(list: List<ShopCartItem>) {
        this.dataList.clear()
        this.dataList.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Removes the first element equal to item and then redraws every row instead of animating one
     * out.
     */
    fun removeItem(item: ShopCartItem, pos: Int){
        dataList.remove(item)
        notifyDataSetChanged()
    }

    private val mDeleteAction: QMUISwipeAction

    /**
     * Builds a single delete action that every holder made in onCreateViewHolder shares; text size
     * and padding are converted from sp and dp to pixels for this context.
     */
    init {
        val action: QMUISwipeAction.ActionBuilder = QMUISwipeAction.ActionBuilder()
        action.textSize(context.sp2px(14))
        action.textColor(Color.WHITE)
        action.paddingStartEnd(context.dp2px(14))
        action.text("删除")
        action.backgroundColor(ContextCompat.getColor(context, R.color.c3))
        mDeleteAction = action.build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsShoppingCartItemViewHolder {
        return GoodsShoppingCartItemViewHolder(
            inflater.inflate(
                R.layout.ec_layout_goods_shopping_cart_item_adapter,
                parent,
                false
            ), goodsSelectListener
        ).apply {
            addSwipeAction(mDeleteAction)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: GoodsShoppingCartItemViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun onBindViewHolder(
        holder: GoodsShoppingCartItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload this falls back to a full bind; otherwise only the first payload is
        // read, and it must be a String or the cast throws ClassCastException.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val p = payloads[0] as String
            holder.refresh(dataList[position], p)
        }
    }

    class GoodsShoppingCartItemViewHolder(
        itemView: View,
        private val goodsSelectListener: (Boolean) -> Unit
    ) : QMUISwipeViewHolder(itemView) {

        /**
         * Each view is looked up on first use and then cached for the life of the holder.
         */
        private val llContent: ConstraintLayout by lazy {
            itemView.findViewById<ConstraintLayout>(
                R.id.llContent
            )
        }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val ivSelect: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivSelect) }
        private val ivLogo: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivLogo) }
        private val tvPreferential: TextView by lazy {
            itemView.findViewById<TextView>(
                R.id.tvPreferential
            )
        }
        private val tvPrice: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPrice) }
        private val tvSales: TextView by lazy { itemView.findViewById<TextView>(R.id.tvSales) }
        private val viewAdd: AddGoodView by lazy { itemView.findViewById<AddGoodView>(R.id.viewAdd) }
        private val tvStatus: TextView by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }

        /**
         * Item currently shown; it stays null until the first bind, so clicks before that do
         * nothing.
         */
        private var item: ShopCartItem? = null

        init {
            // Draws salePrice struck through next to the discountPrice shown in tvPrice.
            tvSales.paint.flags = tvSales.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

            // The quantity cannot drop below 1 here, and each change is written back into the
            // bound item's goodsNum.
            viewAdd.minNum = 1
            viewAdd.from = ChangeGoodsNumEvt.FROM_ACTIVITY
            viewAdd.numChangeListener = {
                item?.goodsNum = viewAdd.currentNum
            }


            itemView.setOnClickListener {
                // Status 3 rows ignore the tap; every other status opens the detail page for
                // goodsId.
                val i = item ?: return@setOnClickListener

                if (i.status == 3) {
                    // 已下架（其他），不做处理
                } else {
                    // 跳转到商品详情
                    GoodsDetailActivity.lunch(itemView.context, i.goodsId)
                }
            }

            ivSelect.setOnClickListener {
                // Goes through the setter, which keeps true only for status 2 items, so the
                // listener gets the value read back: for a status 4 item it receives false.
                select = !select
                goodsSelectListener(select)
            }
        }

        /**
         * Returns the same instance it was given, which may have been changed on the way (status,
         * goodsNum).
         */
        fun bind(shopCartItem: ShopCartItem): ShopCartItem {
            item = shopCartItem

            tvName.text = shopCartItem.goodsName
            ivLogo.let {
                val coverImg: String? = shopCartItem.coverImg
                it.load(coverImg)
            }
            tvPreferential.text = shopCartItem.goodsSpecsDesc

            tvPrice.text = shopCartItem.discountPrice.toYuan()
            tvSales.text = shopCartItem.salePrice.toPrice()

            // This overwrites the status on the shared item, so later checks and the select setter
            // treat it as sold out. For example, stock 0 with status 3 becomes status 4 and shows
            // "已售罄" instead of "已下架".
            if (shopCartItem.stock == 0) {
                // 当库存为0时，设置状态为已售罄
                shopCartItem.status = 4
            }

            // Checks run in a fixed order: status 3 first, then isBan, then status 2, then 1 or 4,
            // then anything else.
            if (shopCartItem.status == 3) {
                // 已下架（其他），禁止点击跳转商品详情
                llContent.isEnabled = false
                ivSelect.isEnabled = false
                ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                tvStatus.text = "已下架"
                tvStatus.visibility = View.VISIBLE
                viewAdd.visibility = View.INVISIBLE
            } else {
                llContent.isEnabled = true

                if (shopCartItem.isBan) {
                    // 如果为ban状态
                    ivSelect.isEnabled = false
                    ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                    tvStatus.visibility = View.GONE
                    viewAdd.visibility = View.GONE
                } else {
                    // 不为ban状态
                    if (shopCartItem.status == 2) {
                        // 状态为在售状态
                        ivSelect.isEnabled = true
                        select = shopCartItem.isSelected
                        tvStatus.visibility = View.GONE
                        viewAdd.visibility = View.VISIBLE

                        // For on-sale items a stored row matching goodsId and skuId replaces the
                        // item's goodsNum and seeds the quantity view. With no stored row, the
                        // item's own goodsNum is kept and viewAdd is not rebound here.
                        val cartItemDb =
                            ShopCartItemDb.queryShopCartItemBySkuId(shopCartItem.goodsId, shopCartItem.skuId)
                        if (cartItemDb != null) {
                            shopCartItem.goodsNum = cartItemDb.goodsNum
                            viewAdd.bind(cartItemDb)
                        }
                    } else if (shopCartItem.status == 1 || shopCartItem.status == 4) {
                        // 状态为待上架  | 状态为已售罄
                        ivSelect.isEnabled = false
                        ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)

                        // Only statuses 1 and 4 reach this branch, so these two cases cover it.
                        when (shopCartItem.status) {
                            1 -> tvStatus.text = "待上架"
                            4 -> tvStatus.text = "已售罄"
                        }
                        tvStatus.visibility = View.VISIBLE
                        viewAdd.visibility = View.INVISIBLE
                    } else {
                        // 不是在售|待上架|已售罄这些状态，禁止选中
                        ivSelect.isEnabled = false
                        ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                        tvStatus.visibility = View.INVISIBLE
                        viewAdd.visibility = View.INVISIBLE
                    }
                }
            }

            return shopCartItem
        }

        /**
         * Always updates the holder's item reference, but only the "refresh_select_status" payload
         * repaints anything.
         */
        fun refresh(shopCartItem: ShopCartItem, payload: String): ShopCartItem {
            item = shopCartItem

            if ("refresh_select_status" == payload) {
                select = shopCartItem.isSelected
            }

            return shopCartItem
        }

        /**
         * Holds no state of its own: it reads and writes item.isSelected, and reads false while no
         * item is bound.
         */
        private var select: Boolean
            get() {
                return item?.isSelected ?: false
            }
            set(value) {
                // The setter does nothing when no item is bound.
                item?.let {
                    // Only status 2 items keep the requested value. Any other status forces
                    // isSelected to false and shows the ban icon.
                    if (it.status == 2) {
                        it.isSelected = value
                        if (value) {
                            ivSelect.setSvgImage(R.drawable.ec_svg_goods_selected, R.color.c1)
                        } else {
                            ivSelect.setImageResource(R.mipmap.ec_icon_goods_un_select)
                        }
                    } else {
                        it.isSelected = false
                        ivSelect.setImageResource(R.mipmap.ec_icon_goods_ban)
                    }
                }
            }
    }
}
