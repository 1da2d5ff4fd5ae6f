/*
 * Binds exchange-record rows for a RecyclerView. Each row shows a cover image loaded with Coil,
 * the order number, status, goods name and order time, and shipping or activation-code lines when
 * those are present. Taps on the copy button go to the callback set through
 * setOnItemChildListener. Taps on the row log an event and open the goods detail screen, tagged as
 * coming from exchange records.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralGoodsFromEnum
import cn.welverex.lzm.member.data.bean.IntegralOrderEntity

import coil.Coil
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class IntegralOrderAdapter(context: Context, data: List<IntegralOrderEntity>) :
    CommonAdapter<IntegralOrderEntity>(context, R.layout.item_exchange_record_layout, data) {
    protected override fun convert(holder: ViewHolder, t: IntegralOrderEntity, position: Int) {
        var iv: ImageView = holder.getView(R.id.iv)
        val loader = Coil.imageLoader(iv.context)
        // The image loads asynchronously and is delivered straight into iv, because iv is the
        // request's target.
        loader.enqueue(
            ImageRequest.Builder(iv.context)
                .data(t.coverImg)
                .target(iv).build()
        )
        holder.setText(R.id.tvOrderNum, "订单号:  ${t.orderSn}")
            .setText(R.id.tvStatus, getStatusDes(t))
            .setText(R.id.tvName, t.goodsName)
            .setText(R.id.tvTime, "获取时间:  ${TimeUtil.formatDataAccurateSecond(t.orderTime)}")
        val statusTv = holder.getView<TextView>(R.id.tvStatus)
        // 1 高亮显示
        val color = if (t.isHighlight == 1) mContext.resources.getColor(R.color.c2)
        else mContext.resources.getColor(R.color.c6)
        statusTv.setTextColor(color)

        val tv1 = holder.getView<TextView>(R.id.tv1)
        val tv2 = holder.getView<TextView>(R.id.tv2)
        val copyTv = holder.getView<TextView>(R.id.tvCopy)
        // The company line is hidden when the company name is empty, but its text is still filled
        // in below.
        tv1.visibility = if (TextUtils.isEmpty(t.expressCompanyName)) View.GONE else View.VISIBLE
        // The second line and the copy button share one rule: they are shown when either the
        // express number or the activation code is non-empty.
        tv2.visibility =
            if (TextUtils.isEmpty(t.expressOrderSn) && TextUtils.isEmpty(t.code)) View.GONE else View.VISIBLE
        copyTv.visibility =
            if (TextUtils.isEmpty(t.expressOrderSn) && TextUtils.isEmpty(t.code)) View.GONE else View.VISIBLE
        tv1.text = "物流名称:  ${t.expressCompanyName}"
        // When both are present, the express number wins and the activation code is not shown.
        if (t.expressOrderSn.isNotEmpty()) {
            tv2.text = "物流单号:  ${t.expressOrderSn}"
        } else {
            tv2.text = "兑换激活码:  ${t.code}"
        }
        copyTv.setOnClickListener {
            // Passes the copy view's id and the row position to the callback; because the callback
            // is lateinit, tapping before setOnItemChildListener runs throws
            // UninitializedPropertyAccessException.
            onItemChildListener.invoke(R.id.tvCopy, position)
        }

        holder.convertView.setOnClickListener { v ->
            EventCollectUtil.onEventValueFrom(
                mContext,
                "points_goods_detail",
                t.goodsId,
                IntegralGoodsFromEnum.exchange_records.name
            )
            // Opens the detail route with the goods id under "goods_Id" and the source name under
            // "goods_from"; the same source name is logged just above.
            ARouterUtil.navigation(
                mContext,
                "/member/IntegralGoodsDetailActivity",
                "goods_Id",
                t.goodsId, "goods_from",
                IntegralGoodsFromEnum.exchange_records.name
            )
        }
    }

    /**
     * Receives (view id, position); it must be assigned before any copy button is tapped.
     */
    private lateinit var onItemChildListener: (Int, Int) -> Unit

    //注册OnItemChildViewClickListener
    fun setOnItemChildListener(e: (Int, Int) -> Unit) {
        onItemChildListener = e
    }

    /**
     * Statuses 3 and 4 get fixed labels ("awaiting shipment" and "shipped"); any other status
     * shows the entity's own statusDesc.
     */
    private fun getStatusDes(t: IntegralOrderEntity): String {
        return when (t.status) {
            3 -> {
                "待发货"
            }
            4 -> {
                "已发货"
            }
            else -> {
                t.statusDesc
            }
        }

    }
}
