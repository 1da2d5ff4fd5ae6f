/*
 * Adapts a list of OrderDetail rows for an AdapterView, inflating ec_item_balance and caching its
 * child views in a ViewHolder stored on the row's tag. setData swaps in the list and a start type,
 * then calls notifyDataSetChanged. getView picks between two price layouts based on that start
 * type, strikes through a reference price, and loads the cover image through Coil. enableItemClick
 * is fixed at construction and makes every row either enabled or disabled.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.setTextPrice
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.common.util.toYuanNumSize
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.OrderDetail

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class BalanceAdapter(
    private val context: Context,
    private var details: List<OrderDetail>,
    private var enableItemClick: Boolean
) : BaseAdapter() {

    /**
     * Starts with an empty list, so getCount is 0 until setData supplies details.
     */
    constructor(context: Context, enableItemClick: Boolean) : this(context, arrayListOf(), enableItemClick)

    private val inflater = LayoutInflater.from(context)
    /**
     * Empty until setData; any value other than "integral" selects the discount-price layout in
     * getView.
     */
    private var startType = ""

    /**
     * Holds the row's views so a recycled row skips findViewById; it is attached as the inflated
     * view's tag.
     */
    class ViewHolder {
        var tvName: TextView? = null
        var tvNum: TextView? = null
        var tvDes: TextView? = null
        var tvPrice: TextView? = null
        var tvOriginPrice: TextView? = null
        var ivImge: ImageView? = null

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val holder: ViewHolder
        val view: View?
        if (convertView == null) {
            view = inflater.inflate(R.layout.ec_item_balance, parent, false)
            holder = ViewHolder()
            holder.tvName = view.findViewById(R.id.tv_goods_name)
            holder.tvNum = view.findViewById(R.id.tv_num)
            holder.tvDes = view.findViewById(R.id.tv_goods_des)
            holder.tvPrice = view.findViewById(R.id.tv_price)
            holder.tvOriginPrice = view.findViewById(R.id.tv_origin_price)
            holder.ivImge = view.findViewById(R.id.tv_goods_img)
            view.tag = holder
        } else {
            view = convertView
            // The cast assumes every convertView came from this adapter's own inflate branch,
            // which set a ViewHolder tag.
            holder = convertView.tag as ViewHolder
        }

        val detail = details[position]
        holder.tvName!!.text = detail.goodsName
        holder.tvDes!!.text = detail.goodsSpecsDesc
        holder.tvNum!!.text = "x" + detail.goodsNum
        if ("integral" == startType) {
            // With salePrice 0 only the points are shown, e.g. "200积分"; with a positive salePrice
            // the row reads ￥ plus toYuan(salePrice), "+", then the points, with symbols at 9dp
            // and numbers at 14dp.
            if (detail.salePrice > 0) {
                holder.tvPrice!!.text =
                     SpanUtils().append("￥").setBold().setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .append(toYuan(detail.salePrice)).setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                        .append("+").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .append(detail.pointsPrice.toString()).setFontSize(QMUIDisplayHelper.dpToPx(14), false)
                        .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .create()
            } else {
                holder.tvPrice!!.text = SpanUtils().append(detail.pointsPrice.toString())
                    .setFontSize(QMUIDisplayHelper.dpToPx(14), false).append("积分")
                    .setFontSize(QMUIDisplayHelper.dpToPx(9), false).create()
            }

            // Strike-through is added to the other paint flags. In integral mode the struck-out
            // price is marketPrice.
            holder.tvOriginPrice!!.paint.flags = holder.tvOriginPrice!!.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG//中划线
            holder.tvOriginPrice!!.setTextPrice(
                detail.marketPrice,
                true
            )
        } else {
            // discountPrice is truncated to Int before toYuanNumSize formats it, with 14sp passed
            // as the size.
            holder.tvPrice!!.text =
                detail.discountPrice.toInt().toYuanNumSize(holder.tvPrice!!.context.sp(14))
            // OR-ing the flag is idempotent, so a recycled row keeps the same strike-through
            // without stacking; both branches set it.
            holder.tvOriginPrice!!.paint.flags = holder.tvOriginPrice!!.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG//中划线
            holder.tvOriginPrice!!.setTextPrice(
                detail.salePrice,
                true
            )
        }

        val ivImge = holder.ivImge!!
        // Each bind enqueues a fresh request with the ImageView as target, so a recycled row
        // receives the current item's coverImg.
        val loader: ImageLoader = Coil.imageLoader(ivImge.context)
        loader.enqueue(ImageRequest.Builder(ivImge.context).data(detail.coverImg).target(ivImge).build())

        return view
    }

    override fun getItem(position: Int): Any {
        return details[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return details.size
    }

    /**
     * Returns the same value for every position; false disables clicks on all rows.
     */
    override fun isEnabled(position: Int): Boolean {
        return enableItemClick
    }

    fun setData(details: List<OrderDetail>, startType: String?) {
        this.details = details
        // A null startType becomes the string "null" here, which is not "integral", so it falls
        // back to the discount layout.
        this.startType = startType.toString()
        notifyDataSetChanged()
    }
}
