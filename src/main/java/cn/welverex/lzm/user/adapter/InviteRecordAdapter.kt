/*
 * Shows invite records in a RecyclerView, one row each with name, phone, reason and arrival date,
 * plus a year-month group header. onCreateViewHolder inflates the row layout, and onBindViewHolder
 * fills it from the record at that position. The header stays visible only when the record's
 * arrival year or month differs from the record just before it, so grouping works only if records
 * of one month sit next to each other in the list. Tapping a row opens the details screen for that
 * record's invitation id.
 */
package cn.welverex.lzm.user.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.user.data.bean.InviteRecordBean
import cn.welverex.lzm.user.ui.VisitorInviteDetailsActivity

import com.qmuiteam.qmui.kotlin.onClick

import java.util.Calendar

class InviteRecordAdapter(val context: Activity, private val recordList: List<InviteRecordBean>) : RecyclerView.Adapter<InviteRecordAdapter.InviteRecordViewHolder>() {
    class InviteRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvGroup: TextView = itemView.findViewById(cn.welverex.lzm.user.R.id.tvGroup)
        var tvName: TextView = itemView.findViewById(cn.welverex.lzm.user.R.id.tvName)
        var tvPhone: TextView = itemView.findViewById(cn.welverex.lzm.user.R.id.tvPhone)
        var tvType: TextView = itemView.findViewById(cn.welverex.lzm.user.R.id.tvType)
        var tvDate: TextView = itemView.findViewById(cn.welverex.lzm.user.R.id.tvDate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(cn.welverex.lzm.user.R.layout.user_item_invite_record, parent, false)
        return InviteRecordViewHolder(view)
    }

    override fun getItemCount() = recordList.size
    override fun onBindViewHolder(holder: InviteRecordViewHolder, position: Int) {
        val bean = recordList[position]
        // The first row has no previous record, so the comparison below falls back to time 0 and
        // the header is normally shown.
        val lastBean = if (position > 0) recordList[position - 1] else null
        // 年份和月份是否一样
        val calendar = Calendar.getInstance()
        // A missing arriveTime is read as 0, the epoch in the device's time zone.
        calendar.timeInMillis = bean.arriveTime ?: 0
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        // One Calendar is reused, so the current record's year and month must be read before it is
        // overwritten here.
        calendar.timeInMillis = lastBean?.arriveTime ?: 0
        val lastYear = calendar[Calendar.YEAR]
        val lastMonth = calendar[Calendar.MONTH]
        // A record in the same year and month as the row above hides its header. Setting
        // visibility in both branches matters because row views are recycled.
        if (year == lastYear && month == lastMonth) {
            holder.tvGroup.visibility = View.GONE
        } else {
            holder.tvGroup.visibility = View.VISIBLE
        }
        // Calendar.MONTH is zero-based, so MONTH 0 shows as 1月. The text is set even when the
        // header is hidden.
        holder.tvGroup.text = "${year}年${month + 1}月"
        holder.tvName.text = bean.name
        holder.tvPhone.text = bean.phone
        holder.tvType.text = bean.reason
        holder.tvDate.text = TimeUtil.formatDateYMD(bean.arriveTime ?: 0)

        holder.itemView.onClick {
            // A missing invitationId is passed as 0.
            VisitorInviteDetailsActivity.lunch(context, bean.invitationId ?: 0)
        }
    }
}
