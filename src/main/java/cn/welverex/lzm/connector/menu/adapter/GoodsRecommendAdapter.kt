/*
 * Fills each recommended goods row from a Goods item as CommonAdapter binds it into the given
 * layout. The cover loads asynchronously through Coil, the name and both prices go into text
 * views, and the original price is struck through. A click anywhere on the row routes through
 * RouterJumpUtil with a code picked from shopType.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 描述：商品推荐列表适配器
 */
class GoodsRecommendAdapter(val context: Context, goodsList: List<Goods>)
    : CommonAdapter<Goods>(context, R.layout.connector_item_recommend_goods_layout, goodsList) {

    override fun convert(holder: ViewHolder, goods: Goods, position: Int) {
        // 加载商品图片
        val iv = holder.getView<ImageView>(R.id.ivGoods)
        val loader: ImageLoader = Coil.imageLoader(iv.context)
        // The request runs in the background and sets the picture on iv when it finishes, so the
        // row can show before its image arrives.
        loader.enqueue(ImageRequest.Builder(iv.context).data(goods.coverImg).target(iv).build())

        holder.setText(R.id.tvGoodsName, goods.goodsName)
        holder.setText(R.id.tvGoodsPrice, goods.discountPrice.toPrice())
        holder.setText(R.id.tvGoodsOriginalPrice, goods.salePrice.toPrice())
        // 添加删除线
        val mTvOld = holder.getView<TextView>(R.id.tvGoodsOriginalPrice)
        // Strike-through is added to the existing paint flags.
        mTvOld.paint.flags = mTvOld.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        holder.convertView.setOnClickListener {
            // A shopType of 1 maps to 1712 and every other value maps to 1722; the same code is
            // passed both as the route argument and as the JumpEntity type.
            val jumpType = if (goods.shopType == 1) {
                1712
            } else {
                1722
            }
            RouterJumpUtil.onJump(context, jumpType, JumpEntity(jumpType, goods.goodsId))
        }
    }
}
