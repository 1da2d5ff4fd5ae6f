/*
 * Binds GoodsInfo records into ec_item_goods rows of a two-column staggered grid and spaces those
 * rows. For each item, convert queues two Coil image loads, one for the cover and one for the shop
 * logo, then fills the name, both prices, the sales count, the delivery-fee text and the
 * minimum-order text. The nested ItemDecoration is added to the RecyclerView separately and sets
 * each cell's margins from its span index.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import coil.Coil
import coil.request.ImageRequest
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 商品列表适配器
 */
class GoodsAdapter(var context: Context, var goods: MutableList<GoodsInfo>) : CommonAdapter<GoodsInfo>(context, R.layout.ec_item_goods, goods) {
    /**
     * Every field is set on each bind, so a recycled holder shows nothing from the item it held
     * before.
     */
    override fun convert(holder: ViewHolder, t: GoodsInfo, position: Int) {
        // Load goods cover image
        val ivGoods = holder.getView<ImageView>(R.id.ivGoods)
        val coverImg = t.coverImg
        // Both loads use the same product placeholder while loading and on error, so a missing or
        // failing URL leaves the placeholder showing. The cover fades in over 600 ms; the logo
        // appears without a fade.
        val loader = Coil.imageLoader(ivGoods.getContext())
        val builder = ImageRequest.Builder(ivGoods.getContext())
                .data(coverImg)
                .target(ivGoods)
        builder.crossfade(600)
        builder.error(R.mipmap.placeholder_empty_product)
        builder.placeholder(R.mipmap.placeholder_empty_product)
        loader.enqueue(builder.build())

        // Load store logo image
        val ivShop = holder.getView<ImageView>(R.id.ivShop)
        val logoImg = t.shopLogoImg
        val shopLoader = Coil.imageLoader(ivShop.context)
        val shopBuilder = ImageRequest.Builder(ivShop.context)
                .data(logoImg)
                .target(ivShop)
        shopBuilder.error(R.mipmap.placeholder_empty_product)
        shopBuilder.placeholder(R.mipmap.placeholder_empty_product)
        shopLoader.enqueue(shopBuilder.build())


        holder.setText(R.id.tvName, t.goodsName)
        // discountPrice is the main displayed price, while salePrice goes into tvDiscount below
        // and is drawn struck through.
        holder.setText(R.id.tvPrice, toPrice(t.discountPrice))

        // Strike-through is added to the existing paint flags, keeping the others.
        holder.getView<TextView>(R.id.tvDiscount).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG } // Draw strike-through
        holder.setText(R.id.tvDiscount, toPrice(t.salePrice))
        holder.setText(R.id.tvSoldNum, "已售" + t.sales)
        // Any fee of zero or less, negative included, shows "免配送费". A positive fee shows "配送 ¥"
        // followed by toYuan of the fee.
        holder.getView<TextView>(R.id.tvFreight).text =
                if (t.deliveryFee <= 0)
                    "免配送费"
                else
                    "配送 ¥" + toYuan(t.deliveryFee)
        // The minimum order amount is formatted with the currency symbol and the "起送 " prefix.
        holder.getView<TextView>(R.id.tvFreightTip).text = toPrice(t.startExpressAmount, hasSymbol = true, prefix = "起送 ")
        holder.setText(R.id.tvShopName, t.shopName)
    }


    /**
     * 数据分隔Item样式
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The list must use StaggeredGridLayoutManager, because any other layout params fail
            // this cast.
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            // Full-span cells keep the zero offsets left by super.
            if (params.isFullSpan) {
                return
            }
            // An even span index gets 12dp on the left and 3dp on the right, and an odd one gets
            // the mirror. The outer edges therefore get 12dp and the gap between the columns is 3
            // + 3 = 6dp. Each cell also gets 3dp at top and bottom, which makes 6dp between rows.
            when ((params.spanIndex % 2) == 0) {
                true -> outRect.set(parent.context.dp2px(12), parent.context.dp2px(3), parent.context.dp2px(3), parent.context.dp2px(3))
                false -> outRect.set(parent.context.dp2px(3), parent.context.dp2px(3), parent.context.dp2px(12), parent.context.dp2px(3))
            }
        }
    }
}
