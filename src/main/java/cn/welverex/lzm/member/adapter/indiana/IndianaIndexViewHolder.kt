/*
 * Base type for the adapter's item holders. Subclasses fill views in bind and may override the
 * attach and detach hooks, which do nothing by default.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.member.data.bean.IndianaIndexBean

abstract class IndianaIndexViewHolder(itemView: View, private val isIndex: Boolean) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(bean: IndianaIndexBean, position: Int)

    open fun onViewAttachedToWindow() {}

    open fun onViewDetachedFromWindow() {}
}
