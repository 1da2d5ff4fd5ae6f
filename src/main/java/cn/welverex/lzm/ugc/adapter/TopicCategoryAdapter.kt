/*
 * Lists topic categories with name, visitor count and cover, and appends one more tile when
 * hasMore is true. getItemCount and getItemViewType both read hasMore. onCreateViewHolder inflates
 * one layout per type, and onBindViewHolder casts the holder back using the same type check, so
 * these three methods must agree. Tapping a category opens the topic index with its categoryId.
 * Tapping the more tile opens the full topic list. ItemDecoration supplies the horizontal spacing.
 */
package cn.welverex.lzm.ugc.adapter

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.FeedCategory
import cn.welverex.lzm.ugc.util.UgcStringUtil

import coil.Coil
import coil.request.ImageRequest

import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TopicCategoryAdapter(
    val activity: Activity,
    val data: List<FeedCategory>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This flag is read on every count and type lookup. Changing it does not refresh the adapter
     * by itself.
     */
    var hasMore = false
    private val moreType = 999
    private val defaultType = 1

    override fun getItemCount(): Int {
        return if (hasMore) data.size + 1 else data.size
    }

    override fun getItemViewType(position: Int): Int {
        // With 4 categories and hasMore set, itemCount is 5 and position 4 becomes the more tile.
        if (hasMore && position == itemCount - 1) {
            return moreType
        }
        return defaultType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every type other than defaultType gets the more layout.
        if (viewType == defaultType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ugc_item_topic_category, parent, false)
            return DefaultHolder(view)
        }
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ugc_item_topic_category_more, parent, false)
        return MoreHolder(view)
    }

    private fun onBindDefaultHolder(holder: DefaultHolder, position: Int) {
        holder.tvName.text = data[position].categoryName
        // The visit count is formatted by UgcStringUtil with a fixed text suffix.
        holder.tvNum.text =
            UgcStringUtil.getVisitString(data[position].viewNum, suffix = "人围观")
        val ivCover = holder.ivCover
        Coil.imageLoader(ivCover.context).enqueue(
            ImageRequest.Builder(ivCover.context)
                .data(data[position].coverImg)
                .target(ivCover).build()
        )
        holder.itemView.onClick {
            ARouterUtil.navigation(
                activity, "/discovery/TopicIndexActivity",
                "topic_id", data[position].categoryId
            )
        }
    }

    private fun onBindMoreHolder(holder: MoreHolder) {
        holder.itemView.onClick {
            ARouterUtil.navigation(
                "/discovery/TopicsMoreActivity"
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold only because onCreateViewHolder maps defaultType to DefaultHolder and
        // every other type to MoreHolder.
        if (getItemViewType(position) == defaultType) {
            onBindDefaultHolder(holder as DefaultHolder, position)
        } else {
            onBindMoreHolder(holder as MoreHolder)
        }
    }

    class DefaultHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions throw as soon as the holder is created if the layout lacks one
         * of these views.
         */
        val tvName = itemView.findViewById<TextView>(R.id.tvTopic)!!
        val tvNum = itemView.findViewById<TextView>(R.id.tvViewedNum)!!
        val ivCover = itemView.findViewById<ImageView>(R.id.ivCover)!!
    }

    class MoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item, including the last, gets an 8 dp gap on its right.
            outRect.right = QMUIDisplayHelper.dpToPx(8)
        }
    }
}
