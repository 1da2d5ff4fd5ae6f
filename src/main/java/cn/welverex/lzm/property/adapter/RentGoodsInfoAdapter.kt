/*
 * Binds each rentable goods entity into a row showing its name, deposit text and a cover image
 * with rounded corners. Tapping the row logs "rent_goods_details" with the goods id and opens
 * RentGoodsDetailActivity for that id.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.widget.ImageView
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.rent.RentGoodsEntity
import cn.welverex.lzm.property.ui.rent.RentGoodsDetailActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 租赁物品
 *
 */
class RentGoodsInfoAdapter(context: Context?, data: List<RentGoodsEntity>?) : CommonAdapter<RentGoodsEntity>(context, R.layout.item_rent_goods_layout, data) {
    override fun convert(holder: ViewHolder, entity: RentGoodsEntity, position: Int) {
        // A deposit above zero is shown through toYuan with a 元 suffix. Zero or a negative value
        // shows the free label instead.
        val desc = if (entity.deposit>0) "押金收费:  ${entity.deposit.toYuan()}元" else "押金收费:  免费"
        holder.setText(R.id.tvName, entity.goodsName)
                .setText(R.id.tvDeposit, desc)
        val iv = holder.getView<ImageView>(R.id.iv)
        // The second argument sets the corner rounding passed to loadRound.
        iv.loadRound(entity.coverImg, 4)
        holder.convertView.setOnClickListener {
            EventCollectUtil.onEventValue(mContext, "rent_goods_details", entity.goodsId)
            RentGoodsDetailActivity.lunch(mContext, entity.goodsId)
        }

    }

}
