/*
 * Holds the views of an employee row, found once when the holder is created. These are the name,
 * an avatar image with a text view for the fallback avatar, a detail text and a divider. Which
 * avatar view is visible is up to the binding code.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.user.R

/**
 * 通讯录中的员工行：头像（加载失败时显示名字的两个字）、姓名、职位
 */
class EmployeeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvName: TextView = itemView.findViewById(R.id.tvName)
    val tvAvatar: TextView = itemView.findViewById(R.id.tvAvatar)
    val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
    val tvDetail: TextView = itemView.findViewById(R.id.tvDetail)
    val divider: View = itemView.findViewById(R.id.divider)
}
