/*
 * Shows index groups as icon-and-name tiles in a RecyclerView. Until setData supplies a non-empty
 * list, ten grey placeholder tiles are shown. After that, each row binds one group and loads its
 * icon with a crossfade. A tap opens a goods or shops list screen through ARouter, depending on
 * contentKind. Calling setData replaces the whole list and refreshes every row.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.IndexGroup
import coil.Coil
import coil.request.ImageRequest
import com.qmuiteam.qmui.kotlin.onClick

class FoodIndexTopAdapter constructor(private val activity: Activity) : RecyclerView.Adapter<TopGroupHolder>() {
    private var data: List<IndexGroup>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopGroupHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ec_item_index_top_group_item, parent, false)
        return TopGroupHolder(view)
    }

    fun setData(data: List<IndexGroup>?) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Null and empty both mean placeholder mode, so this count must agree with the same check
        // in onBindViewHolder.
        return if (data.isNullOrEmpty()) 10 else data!!.size
    }

    override fun onBindViewHolder(holder: TopGroupHolder, position: Int) {
        if (data.isNullOrEmpty()) {
            // A placeholder tile loads the grey drawable into the image and also uses it as the
            // background behind an empty name.
            Coil.imageLoader(holder.ivImg.context).enqueue(ImageRequest.Builder(holder.ivImg.context)
                    .data(R.drawable.ec_bg_ededed_4dp)
                    .target(holder.ivImg)
                    .build())
            holder.tvName.text = ""
            holder.tvName.setBackgroundResource(R.drawable.ec_bg_ededed_4dp)
            return
        }
        val group = data!![position]
        Coil.imageLoader(holder.ivImg.context).enqueue(ImageRequest.Builder(holder.ivImg.context)
                .data(group.iconUrl)
                .target(holder.ivImg)
                .crossfade(600)
                .build())
        // The background is reset because a recycled holder may still carry the placeholder
        // background.
        holder.tvName.setBackgroundResource(0)
        holder.tvName.text = group.groupName
        holder.itemView.onClick {
            // A group whose contentKind is neither GOODS nor SHOPS still gets a click listener,
            // but tapping it does nothing.
            when {
                group.contentKind == IndexGroup.GOODS -> {
                    activity?.let {
                        // Both routes pass groupId, using 0 when it is null, and group_name to the
                        // target screen.
                        ARouterUtil.ARouter
                                .build("/ec/FoodGoodsActivity")
                                .withInt("groupId", group.groupId ?: 0)
                                .withString("group_name", group.groupName)
                                .navigation(it)
                    }
                }
                group.contentKind == IndexGroup.SHOPS -> {
                    activity?.let {
                        ARouterUtil.ARouter
                                .build("/ec/FoodShopsActivity")
                                .withInt("groupId", group.groupId ?: 0)
                                .withString("group_name", group.groupName)
                                .navigation(it)
                    }
                }
            }
        }
    }
}
