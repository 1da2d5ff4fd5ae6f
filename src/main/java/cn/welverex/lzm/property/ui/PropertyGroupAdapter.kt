/*
 * Shows a list of menu items, each as a title and an icon, and opens the item's route when its row
 * is tapped. The caller pushes data through refresh, which copies it into the adapter's own list
 * and redraws every row. onBindViewHolder passes each item to its view holder's bind. bind stores
 * the item so that the holder's click listener can hand it to RouterJumpUtil.onMenuItemJump.
 */
package cn.welverex.lzm.property.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R

class PropertyGroupAdapter(context: Context) : RecyclerView.Adapter<PropertyGroupAdapter.PropertyGroupViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val dataList = mutableListOf<MenuItem>()

    /**
     * The guard compares the lists by content. If a caller passed back dataList itself, clear
     * would empty the source before addAll ran and the list would end up empty. Rows are redrawn
     * even when the contents match.
     */
    fun refresh(list: List<MenuItem>) {
        if (list != dataList) {
            dataList.clear()
            dataList.addAll(list)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PropertyGroupViewHolder {
        return PropertyGroupViewHolder(inflater.inflate(R.layout.item_property_feed_back_type, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: PropertyGroupViewHolder, position: Int) {
        holder.bind(dataList[position])
    }


    class PropertyGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * These views are looked up lazily on first access and then cached, so each holder calls
         * findViewById once per view.
         */
        private val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.property_feed_back_type_tv) }
        private val iv: ImageView by lazy { itemView.findViewById<ImageView>(R.id.property_feed_back_type_iv) }
        //角标
        private val tvNew: TextView by lazy { itemView.findViewById<TextView>(R.id.tvNew) }

        /**
         * The badge is hidden when the holder is created, and bind never changes it, so it stays
         * hidden for every row.
         */
        init {
            //角标
            tvNew.visibility = View.GONE
        }


        private var item: MenuItem? = null


        init {
            // The listener reads the item stored by the latest bind. A tap before the first bind
            // finds null and does nothing.
            itemView.setOnClickListener {
                item?.let {
                    RouterJumpUtil.onMenuItemJump(itemView.context, it)
                }
            }
        }

        /**
         * The item is returned unchanged, so a caller can chain on it.
         */
        fun bind(item: MenuItem): MenuItem {
            this.item = item
            tvTitle.text = item.title

            item.loadIcon(iv, "lzm_home_repair_notice")
            return item
        }

    }
}
