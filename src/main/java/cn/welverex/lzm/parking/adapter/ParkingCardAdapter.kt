/*
 * Shows each parking card as a row with its spaced plate and formatted end date, and reports renew
 * and delete taps to the owner through the callback as a position plus an action string. A tap
 * anywhere else on the row opens the application details screen for that card's applicationId. The
 * nested decoration spaces the rows. The outer edges of the list get 15dp, and each inner edge
 * gets 6dp, so neighbouring cards sit 12dp apart.
 */
package cn.welverex.lzm.parking.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardListInfo
import cn.welverex.lzm.parking.ui.ParkingCardApplyDetailsActivity
import cn.welverex.lzm.parking.util.TimeUtil
import cn.welverex.lzm.parking.util.plateWithSpace

import com.qmuiteam.qmui.kotlin.onClick

/**
 * The callback receives "pay" for a renew tap and "del" for a delete tap. This adapter never
 * changes data itself, so any removal or reload is left to the caller.
 */
class ParkingCardAdapter(private val data: List<ParkingCardListInfo>, private val callback: (pos: Int, opera: String) -> Unit) : RecyclerView.Adapter<ParkingCardAdapter.CardHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        return CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.parking_item_parking_card, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Returns without binding anything when the position is past the end of the list.
        if (position > data.size - 1) return
        val dataInfo = data[position]
        holder.tvPlate.text = plateWithSpace(dataInfo.carPlate)
        holder.tvEndTime.text = "有效期至：" + TimeUtil.formatDateDIAN(dataInfo.endTime)
        // The position given to the callback is the one captured when this row was bound.
        holder.btnRenew.onClick {
            callback.invoke(position, "pay")
        }
        holder.tvDel.onClick {
            callback.invoke(position, "del")
        }

        holder.itemView.onClick {
            ParkingCardApplyDetailsActivity.lunch(it.context, dataInfo.applicationId)
        }
    }

    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val btnRenew: TextView = itemView.findViewById(R.id.btnRenew)
        val btnExpired: TextView = itemView.findViewById(R.id.btnExpired)
        val tvEndTime: TextView = itemView.findViewById(R.id.tvEndTime)
        val tvPlate: TextView = itemView.findViewById(R.id.tvPlate)
        val tvDel: ImageView = itemView.findViewById(R.id.iv_del)
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            // A lone row gets 15dp above and below. Without this early return, position 0 would
            // match the first branch of the when and get only 6dp below.
            if (count == 1) {
                outRect.top = if (view.context != null) dp2px(view.context, 15) else 0
                outRect.bottom = if (view.context != null) dp2px(view.context, 15) else 0
                return
            }
            // With three rows, row 0 gets 15dp top and 6dp bottom, row 1 gets 6dp on both sides,
            // and row 2 gets 6dp top and 15dp bottom.
            when (position) {
                0 -> {
                    outRect.top = if (view.context != null) dp2px(view.context, 15) else 0
                    outRect.bottom = if (view.context != null) dp2px(view.context, 6) else 0
                }
                count - 1 -> {
                    outRect.bottom = if (view.context != null) dp2px(view.context, 15) else 0
                    outRect.top = if (view.context != null) dp2px(view.context, 6) else 0
                }
                else -> {
                    outRect.top = if (view.context != null) dp2px(view.context, 6) else 0
                    outRect.bottom = if (view.context != null) dp2px(view.context, 6) else 0
                }
            }
        }
    }

}
