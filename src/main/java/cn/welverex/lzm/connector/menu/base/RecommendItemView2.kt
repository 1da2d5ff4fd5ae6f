/*
 * Shows one recommended goods row in a second layout, much like RecommendItemView, but with
 * placeholder handling for the cover, a smaller font for the price's decimals and a dimming press
 * effect. init inflates the layout, strikes through the original price and installs a click
 * handler that reads the goods stored by initData. initData takes one of three image paths: a
 * placeholder resource for a missing cover, a File for a local path, or the raw string otherwise.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.ImageLoader
import coil.request.ImageRequest
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import java.io.File

class RecommendItemView2(context: Context) : ConstraintLayout(context) {
    private val ivGoods by lazy { findViewById<ImageView>(R.id.ivGoods) }
    private val tvGoodsName by lazy { findViewById<TextView>(R.id.tvGoodsName) }
    private val tvGoodsPrice by lazy { findViewById<TextView>(R.id.tvGoodsPrice) }
    private val tvGoodsOriginalPrice by lazy { findViewById<TextView>(R.id.tvGoodsOriginalPrice) }
    /**
     * Null until the first initData, so earlier clicks are ignored.
     */
    private var goods: Goods? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.connector_item_recommend_goods_layout2,
                this, true)
        tvGoodsOriginalPrice.paint.flags = tvGoodsOriginalPrice.paint.flags or TextPaint.STRIKE_THRU_TEXT_FLAG
        setOnClickListener {
            goods?.let {
                val jumpType = if (it.shopType == 1) 1711 else 1722
                // For shopType 1 the entity carries shopId and the real goodsId. For any other
                // shopType the goods id fills the shop id slot and goodsId is Int.MIN_VALUE.
                val shopId = if (it.shopType == 1) it.shopId else it.goodsId
                val goodsId = if (it.shopType == 1) {
                    it.goodsId
                } else Int.MIN_VALUE
                RouterJumpUtil.onJump(context, jumpType, JumpEntity(jumpType, shopId, goodsId = goodsId))
            }
        }
    }

    fun initData(goods: Goods) {
        this.goods = goods
        val coverImg = goods.coverImg
        val coilLoader: ImageLoader = UiUtils.coilLoader
        // Null and empty covers skip the loader and set the placeholder directly, so no request is
        // queued.
        if (coverImg.isNullOrEmpty()) {
            try {
                ivGoods.setImageResource(cn.welverex.lzm.common.R.mipmap.placeholder_banner)
            } catch (e: Exception) {
                // a missing placeholder leaves the image unchanged
            }
        } else if (FileUtl.isLocalPath(coverImg)) {
            // Local paths are wrapped in a File so the loader is handed a file rather than a
            // string.
            val builder = ImageRequest.Builder(ivGoods.context).data(File(coverImg)).target(ivGoods)
            // The same banner placeholder shows while loading and when the load fails.
            builder.placeholder(R.mipmap.placeholder_banner)
            builder.error(R.mipmap.placeholder_banner)
            coilLoader.enqueue(builder.build())
        } else {
            val builder = ImageRequest.Builder(ivGoods.context).data(coverImg).target(ivGoods)
            builder.placeholder(R.mipmap.placeholder_banner)
            builder.error(R.mipmap.placeholder_banner)
            coilLoader.enqueue(builder.build())
        }
        tvGoodsName.text = goods.goodsName
        // Only the discount price gets the smaller decimals; the original price stays plain text.
        tvGoodsPrice.text = getPriceText(goods.discountPrice.toPrice())
        tvGoodsOriginalPrice.text = goods.salePrice.toPrice()
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Dimming applies only when the view is enabled, clickable and focusable; otherwise alpha
        // is left as it is.
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) 0.5f else 1f
        }
    }

    /**
     * Shrinks everything from the first '.' to the end to 10sp. For "12.50", index is 2 and the
     * span covers ".50", leaving "12" at the view's own size. A string with no '.' is returned
     * without a span.
     */
    private fun getPriceText(price: String?): SpannableStringBuilder {
        val ssb = SpannableStringBuilder(price)
        val index = price?.indexOf('.') ?: -1
        if (index >= 0) {
            try {
                val sizeSpan = AbsoluteSizeSpan(QMUIDisplayHelper.sp2px(context, 10))
                ssb.setSpan(sizeSpan, index, price!!.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (e: Exception) {
                // A failure here is only logged, and the builder is returned without the smaller
                // decimals.
                e.printStackTrace()
            }
        }
        return ssb
    }
}
