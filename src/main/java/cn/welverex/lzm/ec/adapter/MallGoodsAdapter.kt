/*
 * Binds GoodsInfo records into ec_item_mall_goods cells of a shop's product grid, with an
 * add-to-cart button and a tap that opens the detail screen. For multi-spec goods the cart button
 * opens the specification dialog. Otherwise it adds one unit straight to ShopCartItemDb after a
 * limit check, logs an event and posts ChangeGoodsNumEvt. The nested ItemDecoration spaces the two
 * columns by span index.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.reachLimitNum
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.data.post
import cn.welverex.lzm.ec.dialog.GoodsSpecificationsDialog
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.kotlin.onClick
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class MallGoodsAdapter(var context: Activity, goods: MutableList<GoodsInfo>) : CommonAdapter<GoodsInfo>(context, R.layout.ec_item_mall_goods, goods) {
    // 店铺是否营业
    var shopOpen: Boolean = true

    override fun convert(holder: ViewHolder, t: GoodsInfo, position: Int) {
        // Load goods cover image
        val ivGoods = holder.getView<ImageView>(R.id.ivGoods)
        val coverImg = t.coverImg
        val loader = Coil.imageLoader(ivGoods.getContext())
        val builder = ImageRequest.Builder(ivGoods.getContext())
                .data(coverImg)
                .target(ivGoods)
        builder.crossfade(600)
        builder.error(R.mipmap.placeholder_empty_product)
        builder.placeholder(R.mipmap.placeholder_empty_product)
        loader.enqueue(builder.build())

        // The cart button shows only when the shop is open and stock is positive. Stock of 0 or
        // less shows the sold-out label instead.
        holder.setVisible(R.id.tvCart, shopOpen && t.stock > 0)
        holder.getView<View>(R.id.tvCart).onClick {
            if (t.hasMultiSpecs) {
                (context as? FragmentActivity)?.apply {
                    val tag = GoodsSpecificationsDialog::class.java.simpleName
                    (supportFragmentManager.findFragmentByTag(tag) as? GoodsSpecificationsDialog)?.run {
                        supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
                    }
                    GoodsSpecificationsDialog().show(supportFragmentManager, tag, t)
                }
            } else {
                // The limit check runs only when the item is already in the cart, using its
                // current count plus one: 2 in the cart checks 3. When the pair's first value is
                // true, its second value is shown as a toast and nothing is added.
                ShopCartItemDb.getShopCartItem(t.shopId, t.goodsId, t.skuId)?.run {
                    val checkStockResult = reachLimitNum(t, goodsNum + 1)
                    if (checkStockResult.first) {
                        context.toast(checkStockResult.second)
                        return@onClick
                    }
                }
                // Adds one unit. The posted event then carries the clicked view along with the
                // shop, goods and sku ids.
                ShopCartItemDb.addShoppingCart(t, 1, t.shopName)
                // 埋点统计
                EventCollectUtil.onEventValue(context, "mall_goods_add_shop_cart", t.goodsId)
                post(ChangeGoodsNumEvt(ChangeGoodsNumEvt.FROM_ACTIVITY, t.shopId, t.goodsId, t.skuId, it))
            }
        }

        holder.setVisible(R.id.tvSoldOut, t.stock <= 0)
        holder.setText(R.id.tvName, t.goodsName)
        holder.setText(R.id.tvPrice, toPrice(t.discountPrice))

        holder.getView<TextView>(R.id.tvDiscount).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG } // Draw strike-through
        holder.setText(R.id.tvDiscount, toPrice(t.salePrice))

        holder.itemView.onClick {
            // Tapping anywhere on the cell opens the detail screen for this goodsId.
            GoodsDetailActivity.lunch(context, t.goodsId)
        }
    }


    /**
     * 数据分隔Item样式
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The list must use StaggeredGridLayoutManager, because other layout params fail this
            // cast.
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            val context = parent.context
            val dp12 = context.dp2px(12)
            val dp5 = context.dp2px(5)
            // Unlike the GoodsAdapter decoration there is no full-span check. Every cell gets 12dp
            // on its outer side and 5dp elsewhere, so the two columns are 5 + 5 = 10dp apart.
            when ((params.spanIndex % 2) == 0) {
                true -> outRect.set(dp12, dp5, dp5, dp5)
                false -> outRect.set(dp5, dp5, dp12, dp5)
            }
        }
    }
}
