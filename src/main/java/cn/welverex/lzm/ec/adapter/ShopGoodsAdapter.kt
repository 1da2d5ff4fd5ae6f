/*
 * Lists the goods of one shop in a RecyclerView. Each row shows a cover image, the name, the
 * discount price and the sale price with a line through it. Tapping a row opens FoodShopActivity
 * for the adapter's shopId and that row's goodsId. The data list is fixed at construction, and
 * nothing here changes it or notifies.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuanIntegerSize
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.ui.FoodShopActivity

import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.sp

import java.io.File

class ShopGoodsAdapter(
        val context: Context,
        val data: List<GoodsInfo>,
        val shopId: Int
) : RecyclerView.Adapter<ShopGoodsAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_goods_in_shop, parent, false)
        )
    }

    /**
     * Row count follows the list passed in, so the adapter must be rebuilt or notified from
     * outside if that list changes.
     */
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info = data[position]
        val ivGoods = holder.ivGoods
        val coverImg = info.coverImg
        val coilLoader: ImageLoader = UiUtils.coilLoader
        val placeholderBanner = cn.welverex.lzm.common.R.mipmap.placeholder_banner
        // A missing cover still goes through Coil, using the placeholder resource as its data, so
        // any request Coil still holds for this ImageView from an earlier row is replaced rather
        // than left to finish.
        if (coverImg.isNullOrEmpty()) {
            try {
                coilLoader.enqueue(
                        ImageRequest.Builder(ivGoods.context).data(placeholderBanner).target(ivGoods).build()
                )
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(coverImg)) {
            // A local path is loaded from disk as a File, and anything else is passed to Coil as a
            // string.
            coilLoader.enqueue(
                    ImageRequest.Builder(ivGoods.context).data(File(coverImg)).target(ivGoods).build()
            )
        } else {
            coilLoader.enqueue(
                    ImageRequest.Builder(ivGoods.context).data(coverImg).target(ivGoods).build()
            )
        }
        holder.tvName.text = info.goodsName
        // The 12sp value is turned into pixels for this item's context before being handed to
        // toYuanIntegerSize with the discount price.
        holder.tvPrice.text = toYuanIntegerSize(info.discountPrice, holder.itemView.context.sp(12))
        holder.tvDiscount.text = info.salePrice.toPrice()
        // Strike-through is added to the existing paint flags, keeping the others.
        holder.tvDiscount.paint.flags = holder.tvDiscount.paint.flags or TextPaint.STRIKE_THRU_TEXT_FLAG
        // The listener is set again on every bind, so a recycled row opens the goods it shows now,
        // not the one it was first bound to.
        holder.itemView.onClick {
            FoodShopActivity.lunch(context, shopId, info.goodsId)
        }
    }

    /**
     * Views are found once per inflated row and reused each time the holder is rebound.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val ivGoods: ImageView = itemView.findViewById(R.id.ivGoods)
        val tvPrice: TextView = itemView.findViewById(R.id.tvPrice)
        val tvDiscount: TextView = itemView.findViewById(R.id.tvDiscount)

    }

}
