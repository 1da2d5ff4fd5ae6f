/*
 * Shows one recommended goods row. The init block inflates the layout into this view, strikes
 * through the original price and installs a click handler. initData then binds a Goods record to
 * the image and text views and keeps that record for the handler. The views are looked up lazily,
 * so the first use must come after inflation. Clicks before the first initData do nothing because
 * goods is still null.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.text.TextPaint
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

class RecommendItemView(context: Context) : ConstraintLayout(context) {
    /**
     * Each lookup runs once and is cached, so reading any of these before the inflate call in init
     * would cache a failed lookup.
     */
    private val ivGoods by lazy { findViewById<ImageView>(R.id.ivGoods) }
    private val tvGoodsName by lazy { findViewById<TextView>(R.id.tvGoodsName) }
    private val tvGoodsPrice by lazy { findViewById<TextView>(R.id.tvGoodsPrice) }
    private val tvGoodsOriginalPrice by lazy { findViewById<TextView>(R.id.tvGoodsOriginalPrice) }
    /**
     * Set by initData and read only by the click handler; each bind replaces the previous record.
     */
    private var goods: Goods? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.connector_item_recommend_goods_layout,
                this, true)
        // Strike-through is added to the original price's other paint flags.
        tvGoodsOriginalPrice.paint.flags = tvGoodsOriginalPrice.paint.flags or TextPaint.STRIKE_THRU_TEXT_FLAG
        setOnClickListener {
            goods?.let {
                // shopType 1 selects 1712 and any other shopType selects 1722; the same type goes
                // both to onJump and into the JumpEntity with the goods id.
                val jumpType = if (it.shopType == 1) 1712 else 1722
                RouterJumpUtil.onJump(context, jumpType, JumpEntity(jumpType, it.goodsId))
            }
        }
    }

    fun initData(goods: Goods) {
        this.goods = goods
        val loader: ImageLoader = Coil.imageLoader(ivGoods.context)
        // The request is only queued, so the texts below are set before the cover image arrives.
        loader.enqueue(ImageRequest.Builder(ivGoods.context).data(goods.coverImg).target(ivGoods).build())
        tvGoodsName.text = goods.goodsName
        // Both prices go through toPrice; the sale price is the one drawn with strike-through.
        tvGoodsPrice.text = goods.discountPrice.toPrice()
        tvGoodsOriginalPrice.text = goods.salePrice.toPrice()
    }
}
