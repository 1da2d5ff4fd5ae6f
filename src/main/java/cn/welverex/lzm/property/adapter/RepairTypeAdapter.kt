/*
 * Shows each repair type as one centred, tappable text row and passes the tapped item to the
 * listener given to the constructor. onCreateViewHolder builds the row view in code,
 * onBindViewHolder hands the bean at that position to the holder, and the holder's click handler
 * reads whichever bean was bound last.
 */
package cn.welverex.lzm.property.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.RepairTypeBean
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class RepairTypeAdapter(private val dataList: List<RepairTypeBean>,
                        private val listener: (RepairTypeBean) -> Unit) : RecyclerView.Adapter<RepairTypeAdapter.RepairTypeViewHolder>() {

    class RepairTypeViewHolder(private val textView: TextView, listener: (RepairTypeBean) -> Unit) : RecyclerView.ViewHolder(textView) {

        /**
         * Null until the first bind, so a click before binding does nothing; rebinding a recycled
         * holder replaces it, so a click always reports the row currently shown.
         */
        private var bean: RepairTypeBean? = null

        init {
            textView.setOnClickListener {
                bean?.let(listener)
            }
        }

        fun bind(bean: RepairTypeBean) {
            this.bean = bean
            textView.text = bean.item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RepairTypeViewHolder {
        val context = parent.context
        val view = QMUIAlphaTextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            // dp2px turns the 12dp padding into pixels for the screen's density, giving the same
            // visual spacing on every screen.
            val padding = dp2px(context, 12)
            setPadding(0, padding, 0, padding)
        }
        return RepairTypeViewHolder(view, listener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RepairTypeViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
