/*
 * Renders a list of menu groups, each as a row with a title and a four-column grid of that group's
 * menu items. The outer adapter copies the groups into its own list. Each row holder builds an
 * inner NestItemAdapter and passes the click callback on to it, so a tap on an item in any grid
 * reaches the one listener given here. All the inner grids share one view pool.
 */
package cn.welverex.lzm.pservice.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.pservice.R

class NestAdapter(
    private val context: Context,
    private val listener: (MenuItem) -> Unit
) : RecyclerView.Adapter<NestAdapter.NestViewHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val dataList: MutableList<MenuGroup> = ArrayList()
    /**
     * Handed to every row's inner grid, so item views can be reused across groups instead of each
     * grid keeping its own cache.
     */
    private val pool = RecyclerView.RecycledViewPool()

    companion object {
        private const val SERVICE_SPAN_COUNT = 4
    }

    /**
     * Copies only when the contents differ, but notifies in either case, so a call with an equal
     * list still redraws every row.
     */
    fun refreshData(list: List<MenuGroup>) {
        if (list != dataList) {
            dataList.clear()
            dataList.addAll(list)
        }

        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestViewHolder =
        NestViewHolder(context, inflater.inflate(R.layout.item_platform_service_layout, parent, false),pool,listener)

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: NestViewHolder, position: Int) {
        holder.bind(dataList[position])
    }


    class NestViewHolder(

        context: Context,
        itemView: View,
        pool: RecyclerView.RecycledViewPool,
        listener: (MenuItem)->Unit

    ) : RecyclerView.ViewHolder(itemView) {


        private val tvTitle: TextView by lazy { itemView.findViewById(R.id.service_title_tv) }
        private val rvData: RecyclerView by lazy { itemView.findViewById(R.id.service_details_rcv) }
        private val adapter: NestItemAdapter by lazy {
            NestItemAdapter(context,listener)
        }


        /**
         * Runs once per holder: the lazy views resolve here, and the grid's layout manager, pool
         * and adapter are all set before the first bind.
         */
        init {
            rvData.layoutManager = GridLayoutManager(itemView.context, SERVICE_SPAN_COUNT)
            rvData.setRecycledViewPool(pool)
            rvData.adapter = adapter
        }

        fun bind(group: MenuGroup) {
            tvTitle.text = group.groupName
            adapter.refresh(group.menus)
        }


    }


}
