/*
 * Lists invoice records, one row per entry of the list given at construction. Each row shows the
 * order serial, formatted creation time, amount via toYuan and status text. Tapping a row opens
 * InvoiceDetailActivity for that record's id. The adapter keeps the given list reference and has
 * no method of its own to replace it.
 */
package cn.welverex.lzm.parking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceRecordListItemEntity
import cn.welverex.lzm.parking.bean.getStatusStr
import cn.welverex.lzm.parking.ui.invoice.InvoiceDetailActivity

/**
 *
 * 发票记录adapter
 */
class InvoiceRecordAdapter(private val dataList: List<InvoiceRecordListItemEntity>) : androidx.recyclerview.widget.RecyclerView.Adapter<InvoiceRecordAdapter.InvoiceRecordViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.parking_item_invoice_record, parent, false)
        return InvoiceRecordViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: InvoiceRecordViewHolder, position: Int) {
        // The position indexes dataList directly, so its size must match what getItemCount last
        // reported.
        holder.bind(dataList[position])
    }


    //发票
    class InvoiceRecordViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        private val tvSerial by lazy { itemView.findViewById<TextView>(R.id.tvSerial) }
        private val tvTime by lazy { itemView.findViewById<TextView>(R.id.tvTime) }
        private val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }
        private val tvPrice by lazy { itemView.findViewById<TextView>(R.id.tvPrice) }

        /**
         * Holds the last bound record for the click handler. It is null before the first bind, so
         * taps on an unbound row do nothing.
         */
        private var entity: InvoiceRecordListItemEntity? = null

        init {
            itemView.setOnClickListener {
                val e = this.entity ?: return@setOnClickListener
                // Only the record id is handed to the detail screen, using the row view's context
                // to launch it.
                InvoiceDetailActivity.lunch(itemView.context,e.id)
            }
        }

        fun bind(entity: InvoiceRecordListItemEntity) {
            this.entity = entity
            tvSerial.text = entity.orderSn
            tvTime.text = TimeUtil.formatDataAccurateMinuteSecond(entity.createdAt)
            tvPrice.text = entity.amount.toYuan()
            tvStatus.text = entity.getStatusStr()
        }
    }
}
