/*
 * Shows a list of TreasureLuckUserBean records as rows of name, time and total bet count.
 * onCreateViewHolder inflates one row and its ViewHolder looks up the three text views once.
 * onBindViewHolder then fills those views from the bean at the requested position.
 */
package cn.welverex.lzm.member.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TreasureLuckUserBean

class TreasureLuckUserRecordAdapter(private val dataList: ArrayList<TreasureLuckUserBean>) : RecyclerView.Adapter<TreasureLuckUserRecordAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The row is inflated without a parent, so layout params declared on its root are not kept
        // and RecyclerView gives the row its default params.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.member_item_treasure_goods_user, null, false)
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList[position]
        holder.tvName.text = bean.encryptName()
        // A null createdAt is passed on as 0L rather than skipped, so the time view is always
        // given a formatted value.
        holder.tvTime.text = TimeUtil.formatDataAccurateMinute(bean.createdAt ?: 0L)
        holder.tvNum.text = "${bean.totalBetNum}"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvNum: TextView = itemView.findViewById(R.id.tvNum)
    }
}
