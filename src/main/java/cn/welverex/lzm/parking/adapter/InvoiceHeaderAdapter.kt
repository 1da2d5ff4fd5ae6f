/*
 * Shows invoice headers in a RecyclerView and reports a tapped row to an optional callback. Every
 * row holder gets the same swipe-revealed delete action, which the adapter builds once. `bind`
 * stores each row's header and position on its holder, and the holder's click handler reads them
 * back to call the listener. `refreshData` replaces the adapter's backing list and always redraws
 * every row.
 */
package cn.welverex.lzm.parking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceHeader

import com.qmuiteam.qmui.recyclerView.QMUISwipeAction
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class InvoiceHeaderAdapter(context: Context, private val dataList: MutableList<InvoiceHeader>,
                           var listener: ((Int, InvoiceHeader) -> Unit)? = null) : androidx.recyclerview.widget.RecyclerView.Adapter<InvoiceHeaderAdapter.InvoiceHeaderViewHolder>() {
    /**
     * Built once from the constructor context and added to every holder in onCreateViewHolder, so
     * each row shows the same delete button: 14sp white text with 14dp padding on each side.
     */
    private val deleteAction = QMUISwipeAction.ActionBuilder()
            .textSize(QMUIDisplayHelper.sp2px(context, 14))
            .textColor(0xFFFFFFFF.toInt())
            .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14))
            .text("删除")
            .backgroundColor(ContextCompat.getColor(context, R.color.c3))
            .build()

    fun refreshData(list: List<InvoiceHeader>) {
        // Uses content equality, so the copy is skipped when the list equals dataList, including
        // when dataList itself is passed. Clearing dataList first would otherwise empty that same
        // list before addAll reads it.
        if (dataList != list) {
            dataList.clear()
            dataList.addAll(list)
        }
        // Runs even when no copy happened, so every row is rebound either way.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceHeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.parking_invoice_header_item, parent, false)
        // The listener's current value is captured here. Reassigning `listener` later only reaches
        // holders created after that.
        val holder = InvoiceHeaderViewHolder(view, listener)
        holder.addSwipeAction(deleteAction)
        return holder
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: InvoiceHeaderViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    class InvoiceHeaderViewHolder(itemView: View, listener: ((Int, InvoiceHeader) -> Unit)?) : QMUISwipeViewHolder(itemView) {

        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvNumber by lazy { itemView.findViewById<TextView>(R.id.tvNumber) }
        private val ivSelected by lazy { itemView.findViewById<ImageView>(R.id.ivSelected) }
        private var header: InvoiceHeader? = null
        /**
         * Stays -1 until the first bind, and the click handler ignores taps while it is negative.
         */
        private var pos = -1

        init {
            itemView.setOnClickListener {
                if (pos < 0) return@setOnClickListener
                val invoiceHeader = header ?: return@setOnClickListener
                listener?.invoke(pos, invoiceHeader)
            }
        }

        fun bind(header: InvoiceHeader, pos: Int) {
            this.header = header
            this.pos = pos
            tvName.text = header.invoiceHeader
            tvNumber.text = header.taxId
            // The tax id is shown only for company headers. GONE removes its space for every other
            // type.
            tvNumber.visibility = if (header.headerType == InvoiceHeader.HEADER_TYPE_COMPANY) View.VISIBLE else View.GONE
            // INVISIBLE keeps the check mark's space, so the row layout is the same whether or not
            // the header is selected.
            ivSelected.visibility = if (!header.isSelected) View.INVISIBLE else View.VISIBLE
        }
    }
}
