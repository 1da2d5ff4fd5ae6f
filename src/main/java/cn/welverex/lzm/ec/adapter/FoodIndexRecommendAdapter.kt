/*
 * Pages through a group's fineFoodGoods three items at a time. Each page inflates a layout with
 * three cells, and page p shows goods 3p, 3p+1 and 3p+2. A cell past the end of the list is made
 * invisible, and tapping a filled cell opens FoodShopActivity with that item's shop and goods ids.
 * The inflated view itself serves as the page key, so isViewFromObject and destroyItem work on it
 * directly.
 */
package cn.welverex.lzm.ec.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.common.util.toYuanIntegerSize
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.FoodShopActivity
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.sp
import kotlin.math.ceil

class FoodIndexRecommendAdapter(private val data: IndexGroup?) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = LayoutInflater.from(container.context).inflate(R.layout.ec_item_index_recommend_page, container, false)
        container.addView(view)
        bindView(view, position)

        return view
    }


    private fun bindView(view: View, position: Int) {
        if (data == null) return

        val cl0 = view.findViewById<View>(R.id.cl0)
        val cl1 = view.findViewById<View>(R.id.cl1)
        val cl2 = view.findViewById<View>(R.id.cl2)

        // Example: position 1 gives 6, so the three cells show goods 3, 4 and 5.
        val relPosition = (position + 1) * 3

        bindPositionView(cl0, relPosition - 3)
        bindPositionView(cl1, relPosition - 2)
        bindPositionView(cl2, relPosition - 1)
    }


    private fun bindPositionView(view: View, position: Int) {
        val goods = data?.fineFoodGoods
        // A null or empty list leaves the cells exactly as inflated, without hiding them.
        if (goods.isNullOrEmpty()) return
        if (position >= goods.size) {
            // INVISIBLE keeps the empty slot's space, so a short last page keeps the same layout.
            view.visibility = View.INVISIBLE
            return
        }

        val ivGoods = view.findViewById<ImageView>(R.id.ivGoods)
        val tvName = view.findViewById<TextView>(R.id.tvName)
        val tvPrice = view.findViewById<TextView>(R.id.tvPrice)
        val tvDiscount = view.findViewById<TextView>(R.id.tvDiscount)

        val coverImg = goods[position].coverImg

        Coil.imageLoader(ivGoods.context).enqueue(ImageRequest.Builder(ivGoods.context).data(coverImg).target(ivGoods).build())


        // Each text view's background is cleared, which drops whatever background the layout set.
        tvName.setBackgroundResource(0)
        tvName.text = goods[position].goodsName
        tvPrice.setBackgroundResource(0)
        tvPrice.text = toYuanIntegerSize(goods[position].discountPrice, view.context.sp(12))
        tvDiscount.setBackgroundResource(0)
        // Strike-through is added on top of the existing paint flags.
        tvDiscount.paint.flags = tvDiscount.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        tvDiscount.text = toPrice(goods[position].salePrice)

        view.onClick {
            FoodShopActivity.lunch(view.context, goods[position].shopId, goods[position].goodsId)
        }
    }

    override fun isViewFromObject(view: View, data: Any) = view == data

    override fun destroyItem(container: ViewGroup, position: Int, data: Any) {
        if (data is View) container.removeView(data)
    }

    override fun getCount(): Int {
        val goods = data?.fineFoodGoods
        // Seven goods give ceil(7/3) = 3 pages, and an empty list gives 0. A null list or null
        // data still gives 1 page, whose cells bindView leaves untouched.
        val size = goods?.size?.div(3f) ?: 1f
        return ceil(size).toInt()
    }
}
