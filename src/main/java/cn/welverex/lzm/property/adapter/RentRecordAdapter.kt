/*
 * Binds each rental record into a row showing the goods name, the reservation time to the second,
 * a rounded cover image, and a status text and colour mapped by RentStatus. Tapping the row opens
 * RentRecordDetailActivity for the record.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.rent.RentRecordEntity
import cn.welverex.lzm.property.data.rent.RentStatus
import cn.welverex.lzm.property.ui.rent.RentRecordDetailActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class RentRecordAdapter(context: Context?, data: List<RentRecordEntity>?) : CommonAdapter<RentRecordEntity>(context, R.layout.item_rent_record_layout, data) {
    override fun convert(holder: ViewHolder, entity: RentRecordEntity, position: Int) {
        holder.setText(R.id.tvName, entity.goodsName).setText(R.id.tvTime, TimeUtil.formatDataAccurateSecond(entity.reservationTime))
        val iv = holder.getView<ImageView>(R.id.iv)
        iv.loadRound(entity.coverImg, 4)
        // The status text and colour both come from the same status value, so the two always
        // match.
        val tvStatus = holder.getView<TextView>(R.id.tvStatus)
        tvStatus.text = RentStatus.getRentStatus(entity.status)
        tvStatus.setTextColor(RentStatus.getRentStatusColor(entity.status, mContext))
        holder.convertView.setOnClickListener {
            // The detail screen is opened with the record's id, not a goods id.
            RentRecordDetailActivity.lunch(mContext, entity.id)
        }
    }

}
