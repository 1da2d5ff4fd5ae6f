/*
 * Shows topic categories from a FeedCategory list as rows with a cover, title, view count and post
 * count, and opens a topic page when a row is tapped. The adapter reads the list it was given by
 * index, so callers that change the list must notify the adapter themselves. The nested
 * ItemDecoration draws the row separators, and the adapter does not add it to any RecyclerView
 * itself.
 */
package cn.welverex.lzm.ugc.adapter

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.FeedCategory

import coil.imageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.kotlin.onClick

/**
 *  话题聚合内页列表。
 *
 */

class TopicsMoreAdapter(private val activity: Activity, private val data: ArrayList<FeedCategory>)
    : RecyclerView.Adapter<TopicsMoreAdapter.ViewHolder>() {

    /**
     * Draws a 1dp line under each row, inset 13dp on the left and 11dp on the right;
     * getItemOffsets is not overridden, so no space is reserved and the line sits on the row's
     * bottom edge.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {

        private val paint = Paint()

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val childCount = parent.childCount

            paint.color = parent.context.resources.getColor(R.color.color_efefef)
            paint.strokeWidth = parent.context.dp2px(1).toFloat()

            // 最后一项下方不画分割线
            for (i in 0 until childCount -1) {
                // Only attached children are walked, so the row skipped is the last one currently
                // laid out, not necessarily the last item in data.
                val viewItem = parent.getChildAt(i)
                c.drawLine(viewItem.left + parent.context.dp2px(13).toFloat(), viewItem.bottom.toFloat(), viewItem.right - parent.context.dp2px(11).toFloat(), viewItem.bottom.toFloat(), paint)
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivImg: ImageView = itemView.findViewById(R.id.ivImg)
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvReadNum: TextView = itemView.findViewById(R.id.tvReadNum)
        val tvPostNum: TextView = itemView.findViewById(R.id.tvPostNum)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ugc_item_topics_more, parent, false))

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item  = data[position]

        holder.ivImg.apply {
            context.imageLoader.enqueue(ImageRequest.Builder(context)
                    .data(item.coverImg)
                    .target(this)
                    .build())
        }

        holder.tvTitle.text = item.categoryName
        // Counts above 999 are capped: 1000 shows as 999+人围观, while 999 shows as 999人围观.
        holder.tvReadNum.text = if (item.viewNum > 999) "999+人围观" else "${item.viewNum}人围观"
        holder.tvPostNum.text = "${item.articleNum}帖子"

        // The listener is replaced on every bind, so a recycled holder always navigates with the
        // categoryId of the item it currently shows.
        holder.itemView.onClick {
            ARouterUtil.navigation(activity, "/discovery/TopicIndexActivity", "topic_id", item.categoryId)
        }

    }

}
