/*
 * Shows a list of named options as plain TextViews and lets the user toggle each one. A tap goes
 * from the holder's click listener to the adapter's clickListener, which flips the bean's select
 * flag in the shared dataList. notifyItemChanged then rebinds that row to show or hide the check
 * drawable at the text's end, and getSelectList reads the same flags back.
 */
package cn.welverex.lzm.ts.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ts.R

internal class MultiSelectAdapter(context: Context, private val dataList: MutableList<MultiSelectBean>): RecyclerView.Adapter<MultiSelectAdapter.MultiSelectViewHolder>() {
    
    /**
     * The drawable is loaded once per adapter and shared by every holder, and it can be null, in
     * which case no mark is drawn.
     */
    val selectDrawable = ContextCompat.getDrawable(context, R.mipmap.ts_multi_selected)
    
    // Toggles the selection of the clicked item and refreshes only that row
    private val clickListener = { i: Int ->
        if(i < dataList.size) {
            val bean = dataList[i]
            bean.select = !bean.select
            // The payload is passed along, but the three-argument onBindViewHolder only calls
            // super, which rebinds the whole row through bind.
            notifyItemChanged(i,"change")
        }
    }
    
    class MultiSelectViewHolder @JvmOverloads constructor(
        private val textView: TextView,private val selectDrawable: Drawable?, listener: (Int) -> Unit
    ):  RecyclerView.ViewHolder(textView) {
    
        /**
         * The value stays -1 until the first bind, so taps on a holder that was never bound are
         * ignored.
         */
        private var pos = -1
        init {
            textView.setOnClickListener {
                if(pos < 0)return@setOnClickListener
                listener.invoke(pos)
            }
        }
        
        fun bind(bean: MultiSelectBean, position: Int) {
            // The position is stored at bind time, so a click reports the index from the latest
            // bind.
            pos = position
            textView.text = bean.name
            if(bean.select) {
                // The relative end slot puts the mark on the right in left-to-right layouts and on
                // the left in right-to-left ones.
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null, selectDrawable, null)
            }else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null, null, null)
            }
        }
    }
    
    /**
     * Returns a new list of the selected beans in dataList order, not in tap order, and it is
     * empty when nothing is checked.
     */
    fun getSelectList() = dataList.filter { it.select }
    
    
    override fun getItemCount(): Int {
        return dataList.size
    }
    
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectViewHolder {
        val ctx = parent.context
        // Each row is built in code rather than inflated, so all of its styling is set here.
        val textView = TextView(ctx)
        textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        textView.setTextColor(ContextCompat.getColor(ctx,R.color.c12))
        val padding = dp2px(ctx, 5)
        textView.setPadding(0,padding,0,padding)
        textView.setBackgroundResource(R.drawable.settings_item_selector)
        return MultiSelectViewHolder(textView,selectDrawable, clickListener)
    }
    
    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }
    
    
    /**
     * The default RecyclerView implementation forwards to the two-argument onBindViewHolder.
     */
    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }
    
}
