/*
 * Caches the views of one message row when the holder is created: title, content, time and image.
 * It also keeps the order-number container (llOrderId) apart from its text, so binding code can
 * show or hide the order number as a whole.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.user.R

/**
 * 消息列表中的一条消息
 */
class MsgItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvMsgTitle: TextView = itemView.findViewById(R.id.tvMsgTitle)
    val tvMsgContent: TextView = itemView.findViewById(R.id.tvMsgContent)
    val tvTime: TextView = itemView.findViewById(R.id.tvTime)
    val ivMsgImg: ImageView = itemView.findViewById(R.id.ivMsgImg)
    val llOrderId: View = itemView.findViewById(R.id.llOrderId)
    val tvOrderId: TextView = itemView.findViewById(R.id.tvOrderId)
}
