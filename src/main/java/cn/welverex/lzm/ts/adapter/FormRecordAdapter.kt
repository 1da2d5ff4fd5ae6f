/*
 * Shows form records in a RecyclerView, one row per record with its category name and up to three
 * submitted field entries. onCreateViewHolder inflates each row, and onBindViewHolder passes the
 * record at that position to the holder's bind. The holder keeps the bound record for its click
 * listener, which opens the detail screen. It parses the record's JSON content in a background
 * coroutine, then updates the three item views on the main thread. Each bind cancels the holder's
 * previous parse job before starting a new one.
 */
package cn.welverex.lzm.ts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.bean.FiledSubmitEntity
import cn.welverex.lzm.ts.bean.FormRecordEntity
import cn.welverex.lzm.ts.ui.FormRecordDetailAty
import cn.welverex.lzm.ts.ui.widget.FormRecordItemView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FormRecordAdapter(private val dataList: List<FormRecordEntity>) : RecyclerView.Adapter<FormRecordAdapter.FormRecordViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ts_item_form_record, parent, false)
        return FormRecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: FormRecordViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    override fun getItemCount() = dataList.size

    class FormRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView by lazy { itemView.findViewById(R.id.tvTitle) }
        private val tvDetail: TextView by lazy { itemView.findViewById(R.id.tvDetail) }
        val recordItemView1: FormRecordItemView by lazy { itemView.findViewById(R.id.recordItemView1) }
        val recordItemView2: FormRecordItemView by lazy { itemView.findViewById(R.id.recordItemView2) }
        val recordItemView3: FormRecordItemView by lazy { itemView.findViewById(R.id.recordItemView3) }
        val gson: Gson by lazy { Gson() }
        private var entity: FormRecordEntity? = null
        private var bindJob: Job? = null

        /**
         * The row and the detail text share this one listener, so both open the same record.
         */
        private val clickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The entity is null until the first bind, so a click before then does nothing.
                if (entity != null) FormRecordDetailAty.lunch(itemView.context, entity!!)
            }

        }

        init {
            itemView.setOnClickListener(clickListener)
            tvDetail.setOnClickListener(clickListener)
        }

        fun bind(entity: FormRecordEntity) {
            this.entity = entity
            tvTitle.text = entity.categoryName
            // Parse the record off the main thread, then fill the first three item views on the main thread
            bindJob?.cancel()
            // The Job is kept so the next bind on this recycled holder can cancel it.
            bindJob = GlobalScope.launch {
                // The anonymous TypeToken subclass keeps the List<FiledSubmitEntity> element type
                // for Gson, which a plain class literal would lose.
                val list: List<FiledSubmitEntity> = gson.fromJson(entity.recordContent, object : TypeToken<List<FiledSubmitEntity>>() {}.type)
                // This launch is a child of the outer job, so cancelling bindJob also cancels it.
                launch(Dispatchers.Main) {
                    // Only the first three entries are shown and extra ones are ignored; with
                    // fewer entries, the remaining item views are hidden.
                    if (list.isNotEmpty()) recordItemView1.bindData(list[0])
                    if (list.size > 1) recordItemView2.bindData(list[1])
                    if (list.size > 2) recordItemView3.bindData(list[2])
                    // Visibility is reset on every bind because holders are reused. For example, a
                    // two-entry list shows views 1 and 2 and hides view 3.
                    recordItemView1.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
                    recordItemView2.visibility = if (list.size > 1) View.VISIBLE else View.GONE
                    recordItemView3.visibility = if (list.size > 2) View.VISIBLE else View.GONE
                }
            }
        }
    }
}
