/*
 * Shows activation-code strings in a RecyclerView, one item_integral_code_layout row per code.
 * refreshData replaces the contents of the single dataList in place and notifies the adapter. Each
 * IntegralCodeViewHolder keeps its bound code; tapping either the copy button or the whole row
 * puts that code on the system clipboard as plain text and shows a toast.
 */
package cn.welverex.lzm.ec.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ec.R

/**
 * Description: 激活码
 */
class CodeIntegralAdapter(private val context: Context) :
    RecyclerView.Adapter<CodeIntegralAdapter.IntegralCodeViewHolder>(
    ) {

    /**
     * The same list instance is kept for the adapter's lifetime; refreshData clears and refills it
     * rather than reassigning.
     */
    val dataList: MutableList<String>

    init {
        dataList = ArrayList<String>()
    }

    fun refreshData(list: List<String>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntegralCodeViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_integral_code_layout,
            parent, false
        )
        return IntegralCodeViewHolder(context,view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: IntegralCodeViewHolder, position: Int) {
        holder.bind(dataList[position],position)
    }


    class IntegralCodeViewHolder(context: Context, itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Resolved on first access; the click wiring in init triggers the lookup for tvCopy
         * immediately.
         */
        private val tvNotCode: TextView by lazy {
            itemView.findViewById(R.id.tvNotCode)
        }
        private val tvCopy: Button by lazy {
            itemView.findViewById(R.id.tvCopy)
        }

        /**
         * Null until bind runs, so a copy tap before binding is ignored by the let in onCopyClick.
         */
        private var entity: String? = null
        private var pos: Int = 0

        init {
            //复制
            tvCopy.setOnClickListener {
                onCopyClick(context)
            }

            itemView.setOnClickListener{
                onCopyClick(context)
            }
        }

        private fun onCopyClick(context: Context) {
            entity?.let {
                //获取剪贴板管理类
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "Label" is only the clip's description; the copied text is the bound code.
                val clipData = ClipData.newPlainText("Label", it)
                clipboard.setPrimaryClip(clipData)
                TipManager.showToast(context, "激活码复制成功")
            }
        }

        /**
         * Rebinding a recycled holder replaces entity, so later taps copy the new code.
         */
        fun bind(t: String, position: Int) {
            this.entity = t
            this.pos = position
            tvNotCode.text = t
        }

    }
}
