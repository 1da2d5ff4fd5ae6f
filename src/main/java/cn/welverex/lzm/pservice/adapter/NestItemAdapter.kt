/*
 * Fills one group's grid with menu item cells that show a title and an icon, and reports a tapped
 * item to the listener supplied by the row holder. The refresh method copies the items into the
 * adapter's own list. Each cell holder remembers the last item bound to it so that a click can
 * report that item.
 */
package cn.welverex.lzm.pservice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.pservice.R

internal class NestItemAdapter(context: Context,private val listener :(MenuItem)->Unit):RecyclerView.Adapter<NestItemAdapter.NestItemViewHolder>(){

    private val inflater = LayoutInflater.from(context)
    private val dataList : MutableList<MenuItem> = ArrayList()

    fun refresh(list: List<MenuItem>){
        if (list != dataList) {
            dataList.clear()
            dataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestItemViewHolder = NestItemViewHolder(inflater.inflate(R.layout.item_service_details_layout,parent,false),listener)

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: NestItemViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class NestItemViewHolder(itemView: View,listener: (MenuItem)->Unit):RecyclerView.ViewHolder(itemView){

        private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.service_name_tv) }
        private val iv by lazy { itemView.findViewById<ImageView>(R.id.service_iv) }
        /**
         * Null until the first bind; the click handler reads it at tap time, so a tap before any
         * bind does nothing and a recycled holder reports the item it was bound to last.
         */
        private var item : MenuItem?=null

        init {
            // Set once per holder rather than in bind, so recycling a holder never stacks extra
            // listeners.
            itemView.setOnClickListener {
                item?.apply {
                    listener(this)
                }
            }
        }

        fun bind(item: MenuItem){
            this.item = item
            tvTitle.text = item.title
            item.loadIcon(iv, "lzm_icon_home_zw")
        }
    }
}
