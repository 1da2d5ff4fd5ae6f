/*
 * Holds the name text and divider of a department row, found once when the holder is created so
 * that every bind can reuse them.
 */
package cn.welverex.lzm.user.adapter.viewholder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.user.R

/**
 * 通讯录中的部门行
 */
class DepartmentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvName: TextView = itemView.findViewById(R.id.tvName)
    val divider: View = itemView.findViewById(R.id.divider)
}
