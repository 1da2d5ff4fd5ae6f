/*
 * Shows shopping cart items in a dialog list, one row per item with image, name, prices and an
 * AddGoodView counter. The adapter owns dataList, and refresh replaces it wholesale. Each holder
 * receives the adapter's delete callback and the dialog's dismiss callback. When a row's counter
 * is cleared, the holder passes its bound position to the delete callback. That callback removes
 * the item, closes the dialog once the list is empty, and otherwise re-notifies the later rows so
 * their stored positions move down.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.post
import cn.welverex.lzm.ec.data.bean.ShopCartItem
import cn.welverex.lzm.ec.ui.FoodDetailActivity

internal class MyAdapter(context: Context, private val dismissListener: () -> Unit) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    val dataList = mutableListOf<ShopCartItem>()
    // 店铺是否营业
    var shopOpening = false
    // 购物车中商品删除回调
    private var goodsDeleteListener: ((pos: Int) -> Unit) = {
        if (it in 0 until dataList.size) {
            // The range check ignores positions that no longer exist, such as a second clear on a
            // row that was just removed.
            dataList.removeAt(it)
            notifyItemRemoved(it)
            if (dataList.isEmpty()) { // 数据为空，关闭弹窗
                dismissListener()
            } else {
                // 后续数据角标发生改变
                if (it != dataList.size) {
                    // With 5 items, removing position 1 leaves a size of 4, so rows 1 to 3 rebind
                    // (start 1, count 3) and store their new positions. Removing the last row
                    // leaves it equal to size, so there is nothing to rebind.
                    notifyItemRangeChanged(it, dataList.size - it)
                }
            }
        }
    }

    fun refresh(list: List<ShopCartItem>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.ec_item_food_shop_cart_dialog, parent, false)
        return MyViewHolder(view, goodsDeleteListener, dismissListener)
    }

    override fun getItemCount() = dataList.size
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The holder keeps this bind-time position for deletes, which is why removals must trigger
        // rebinds of the shifted rows.
        holder.bind(dataList[position], position, shopOpening)
    }

    class MyViewHolder(itemView: View, goodsDeleteListener: ((pos: Int) -> Unit), dismissListener: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {
        private var item: ShopCartItem? = null
        private var pos: Int? = null
        private val ivLogo: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivLogo) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvPrice: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPrice) }
        private val tvSpecifications: TextView by lazy { itemView.findViewById<TextView>(R.id.tvSpecifications) }
        private val tvDiscount: TextView by lazy { itemView.findViewById<TextView>(R.id.tvDiscount) }
        private val viewAdd: AddGoodView by lazy { itemView.findViewById<AddGoodView>(R.id.viewAdd) }

        init {
            // Strikes through the text, so the original sale price shows as crossed out next to
            // the discounted price.
            tvDiscount.paint.flags = tvDiscount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            viewAdd.from = ChangeGoodsNumEvt.FROM_CHART_DIALOG
            viewAdd.goodsSelectedClear = {
                pos?.let {
                    goodsDeleteListener(it)
                }
            }
            // At the limit, the count is saved and an event carrying the shop, goods and sku ids
            // is posted from the cart dialog.
            viewAdd.goodsNumReachLimit = {
                viewAdd.saveToDb()
                item?.let {
                    ChangeGoodsNumEvt(viewAdd.from, it.shopId, it.goodsId, it.skuId).post()
                }
            }
            itemView.setOnClickListener {
                item?.apply {
                    dismissListener?.invoke()
                    FoodDetailActivity.lunch(itemView.context, goodsId)
                }
            }
        }

        fun bind(item: ShopCartItem, pos: Int, shopOpening: Boolean) {
            this.item = item
            this.pos = pos
            // shopOpening is read only at bind time, so changing it takes effect after a refresh
            // or rebind.
            viewAdd.visibility = if (shopOpening) View.VISIBLE else View.GONE
            ivLogo.loadRound(item.coverImg, 4)
            tvName.text = item.goodsName
            tvPrice.text = item.discountPrice.toYuan()
            tvDiscount.text = ResUtil.str(R.string.rmb_mark) + item.salePrice.toYuan()
            tvSpecifications.text = item.goodsSpecsDesc
            viewAdd.bind(item)
        }

    }
}
