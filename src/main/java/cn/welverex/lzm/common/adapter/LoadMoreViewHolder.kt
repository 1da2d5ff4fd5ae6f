/*
 * Holds the footer row's text and two dividing lines: loading passes false to ViewUtil.showView
 * for both lines, while noMore passes true, and each sets the given text.
 */
package cn.welverex.lzm.common.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.ViewUtil

class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tvText: TextView = itemView.findViewById(R.id.tvText)
    val dividingLine1: View = itemView.findViewById(R.id.dividingLine1)
    val dividingLine2: View = itemView.findViewById(R.id.dividingLine2)

    fun loading(text: String) {
        ViewUtil.showView(dividingLine1, false)
        ViewUtil.showView(dividingLine2, false)
        tvText.text = text
    }

    /**
     * LoadMoreAdapter calls this once setNoMoreData has marked the end.
     */
    fun noMore(text: String) {
        ViewUtil.showView(dividingLine1, true)
        ViewUtil.showView(dividingLine2, true)
        tvText.text = text
    }
}
