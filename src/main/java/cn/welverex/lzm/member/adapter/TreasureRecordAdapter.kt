/*
 * Shows a ranked list of TreasureRecordBean entries. Each row holds a 1-based rank, the bean's
 * encryptName() result and a labelled bet count. Rows are inflated and their views looked up once
 * in onCreateViewHolder. They are refilled per position in onBindViewHolder.
 */
package cn.welverex.lzm.member.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TreasureRecordBean

/**
 * 积分夺宝
 */
class TreasureRecordAdapter(private val dataList: ArrayList<TreasureRecordBean>) : RecyclerView.Adapter<TreasureRecordAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.member_item_treasure_goods_record, null, false)
        // Inflating with a null parent drops the root's XML layout params, so width and height are
        // set here to make each row fill the list's width.
        val layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        inflate.layoutParams = layoutParams
        return ViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = dataList[position]
        holder.tvName.text = bean.encryptName()
        // The rank comes from the adapter position, not the bean, so position 0 shows "1" and the
        // order of dataList decides the ranking.
        holder.tvIndex.text = "${position + 1}"
        holder.tvNum.text = "投注数量 ${bean.betNum}"
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvIndex: TextView = itemView.findViewById(R.id.tvIndex)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvNum: TextView = itemView.findViewById(R.id.tvNum)
    }
}
