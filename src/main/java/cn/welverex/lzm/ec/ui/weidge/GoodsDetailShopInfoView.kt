/*
 * Shows a clickable, padded card with a goods item's shop logo, shop name and goods count. bind
 * fills the views and keeps the detail. The click handler set up in init reads that detail to open
 * the shop page for its shopId.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsDetail
import cn.welverex.lzm.ec.ui.GoodsShopActivity
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.alpha.QMUIAlphaConstraintLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class GoodsDetailShopInfoView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : QMUIAlphaConstraintLayout(context, attr) {
    private var detail: GoodsDetail? = null

    init {
        isFocusable = true
        isClickable = true
        context.dp2px(15).run {
            setPadding(this, this, this, this)
        }
        LayoutInflater.from(context).inflate(R.layout.ec_layout_goods_detail_shop_info, this, true)
        setOnClickListener {
            // Before the first bind, detail is null, so a tap does nothing.
            detail?.run {
                GoodsShopActivity.lunch(context, this.shopId)
            }
        }
    }

    fun bind(detail: GoodsDetail): GoodsDetail {
        this.detail = detail
        val ivLogo = findViewById<QMUIRadiusImageView2>(R.id.ivLogo)
        // Coil loads the logo asynchronously. The banner placeholder shows while it loads and also
        // stays if the load fails.
        Coil.imageLoader(ivLogo.context).enqueue(
            ImageRequest.Builder(ivLogo.context).data(detail.shopLogoImg).target(ivLogo)
                .placeholder(R.mipmap.placeholder_banner)
                .error(R.mipmap.placeholder_banner)
                .build()
        )
        findViewById<TextView>(R.id.tvShopName).text = detail.shopName
        // A totalGoodsNum of 12 gives "共12个商品".
        findViewById<TextView>(R.id.tvNum).text = "共${detail.totalGoodsNum}个商品"
        // Returns the same detail it was given, so callers can chain on it.
        return detail
    }
}
