/*
 * Binds each release application record into a list row showing the update time and expected
 * move-out time (both to the minute), plus a status text and colour from ReleaseStatusUtil. Each
 * row also holds a nested vertical list of the record's goods, shown through
 * ReleaseGoodsInfoAdapter. Tapping the row or any goods item logs the same
 * "goods_pass_application_details" event with the application id and opens
 * ReleaseApplyRecordDetailActivity for that id.
 */
package cn.welverex.lzm.property.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.release.GoodsInfoInputEntity
import cn.welverex.lzm.property.data.release.ReleaseRecordEntity
import cn.welverex.lzm.property.data.release.ReleaseStatusUtil
import cn.welverex.lzm.property.ui.release.user.ReleaseApplyRecordDetailActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.welverex.propertyservice.adapter.ReleaseGoodsInfoAdapter

class ReleaseApplyRecordAdapter(val context: Context, val data: List<ReleaseRecordEntity>) : CommonAdapter<ReleaseRecordEntity>(context, R.layout.item_release_apply_record, data) {
    override fun convert(holder: ViewHolder, t: ReleaseRecordEntity, position: Int) {
        holder.setText(R.id.tvTime, TimeUtil.formatDataAccurateMinute(t.updatedAt))
                .setText(R.id.tvMoveOutTimeValue, TimeUtil.formatDataAccurateMinute(t.expectRemoveTime))
                .setText(R.id.tvCheckStatus, ReleaseStatusUtil.getReleaseStatus(t.status))
        holder.getView<TextView>(R.id.tvCheckStatus).setTextColor(ReleaseStatusUtil.getReleaseStatusColor(t.status, mContext))



        // The layout manager and goods adapter are rebuilt on every bind, so a recycled row shows
        // only the current record's goods.
        val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        // Show at most two goods followed by an ellipsis row
        val newsData = if (t.itemDetails.size >= 3) {
            // For example, 5 goods become items 0 and 1 plus the "..." entry, three rows in all.
            // With 3 goods the row count stays three, and the third item is swapped for "...".
            // With 2 or fewer, the list is used unchanged.
            t.itemDetails.subList(0, 2) + listOf(GoodsInfoInputEntity("...", ""))
        } else {
            t.itemDetails
        }
        val releaseGoodsAdapter = ReleaseGoodsInfoAdapter(mContext, newsData)
        // Taps on goods items are handled by the nested list's own item views, so the logging and
        // navigation of the row click are repeated here.
        releaseGoodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                EventCollectUtil.onEventValue(mContext, "goods_pass_application_details", t.applicationId)
                ReleaseApplyRecordDetailActivity.lunch(mContext, t.applicationId)
            }

            // Returning false leaves long presses on goods items unhandled.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }

        })
        recyclerView.adapter = releaseGoodsAdapter
        releaseGoodsAdapter.notifyDataSetChanged()
        // The listener is replaced on each bind, so it always captures the record bound at that
        // moment.
        holder.convertView.setOnClickListener {
            EventCollectUtil.onEventValue(mContext, "goods_pass_application_details", t.applicationId)
            ReleaseApplyRecordDetailActivity.lunch(mContext, t.applicationId)
        }


    }

}
