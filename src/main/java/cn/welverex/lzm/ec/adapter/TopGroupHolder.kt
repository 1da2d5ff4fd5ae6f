/*
 * Holds a row's image and name views, found once by id so they can be set again without repeated
 * lookups.
 */
package cn.welverex.lzm.ec.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.R

class TopGroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val ivImg: ImageView = itemView.findViewById(R.id.ivImg)
    val tvName: TextView = itemView.findViewById(R.id.tvName)
}
