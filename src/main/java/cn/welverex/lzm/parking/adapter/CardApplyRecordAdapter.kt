/*
 * Binds card application records to rows showing the plate, submission date and status text, and
 * shows the recharge button only for status 2. Tapping the recharge button passes the row position
 * to the constructor callback. Tapping the row opens the details screen for that record's
 * application id. The nested decoration adds top spacing above the first row only.
 */
package cn.welverex.lzm.parking.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CardApplyRecordListInfo
import cn.welverex.lzm.parking.ui.ParkingCardApplyDetailsActivity
import cn.welverex.lzm.parking.util.plateWithSpace

import com.qmuiteam.qmui.kotlin.onClick

/**
 * 车辆卡申请记录Adapter
 */
class CardApplyRecordAdapter(private val data: List<CardApplyRecordListInfo>, private val callback: (Int) -> Unit) : RecyclerView.Adapter<CardApplyRecordAdapter.CardHolder>() {

    /**
     * Holds the four row views, looked up once from the inflated item layout.
     */
    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvPlate: TextView = itemView.findViewById(R.id.tvPlate)
        val tvSubmitTime: TextView = itemView.findViewById(R.id.tvSubmitTime)
        val btnValid: TextView = itemView.findViewById(R.id.btnValid)
        val btnRecharge: TextView = itemView.findViewById(R.id.btnRecharge)
    }

    /**
     * Adds 10dp of top offset to adapter position 0 only, and no offset to any other row; if the
     * view has no context, the offset falls back to 0.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == 0) {
                outRect.top = view.context?.dp2px(10) ?: 0
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.parking_item_card_apply, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Skips positions past the end of the list rather than failing on the lookup below.
        if (position > data.size - 1) return
        val info = data[position]
        holder.tvPlate.text = info.carPlate.plateWithSpace()
        holder.tvSubmitTime.text = "提交时间：${TimeUtil.formatChineseYMD(info.createdAt)}"
        holder.btnValid.text = info.statusText()
        if (info.status == 2) {
            holder.btnRecharge.visibility = View.VISIBLE
        } else {
            holder.btnRecharge.visibility = View.GONE
        }
        // The lambda captures the position at bind time, so the callback gets the index this row
        // was bound with.
        holder.btnRecharge.onClick {
            callback(position)
        }
        holder.itemView.onClick {
            ParkingCardApplyDetailsActivity.lunch(it.context, info.applicationId)
        }
    }
}
