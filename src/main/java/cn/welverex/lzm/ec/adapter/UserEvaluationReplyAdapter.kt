/*
 * Shows the customer-service replies to an evaluation as rows of a RecyclerView, each with a fixed
 * label, optional text and an optional image. setNewData replaces the adapter's own list and
 * rebinds every row. onBindViewHolder reads the reply at the position, hides empty parts, loads
 * the image with Coil and, when clicks are enabled, opens the image browser on tap. ItemDecoration
 * puts a gap between rows but none after the last one.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationReplyInfo

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.qmuiteam.qmui.kotlin.onClick

/**
 * When click is false the image still gets a tap listener, but the listener does nothing.
 */
class UserEvaluationReplyAdapter(private val context: Activity,
                                 private val click: Boolean = true)
    : RecyclerView.Adapter<UserEvaluationReplyAdapter.UserEvaluationReplyHolder>() {

    /**
     * Only setNewData changes this list, so getItemCount and onBindViewHolder always read the same
     * snapshot.
     */
    private val data: MutableList<EvaluationReplyInfo> = mutableListOf()

    class UserEvaluationReplyHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val ivReply: ImageView = itemView.findViewById(R.id.ivReply)
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // The parent must use a LinearLayoutManager, or this cast throws.
            val manager = parent.layoutManager as LinearLayoutManager
            // no spacing below the last item
            if (manager.getPosition(view) == manager.itemCount - 1) {
                outRect.set(0, 0, 0, 0)
            } else {
                // Adds a 12dp bottom gap, converted to pixels, under every row except the last.
                outRect.set(0, 0, 0, parent.context.dp2px(12))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserEvaluationReplyHolder {
        return UserEvaluationReplyHolder(LayoutInflater.from(parent.context).inflate(R.layout.ec_item_evaluation_reply, parent, false))
    }

    fun setNewData(data: List<EvaluationReplyInfo>) {
        // Clearing first means an empty input leaves no rows at all.
        this.data.clear()
        if (data.isNotEmpty()) {
            this.data.addAll(data)
        }
        // No diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: UserEvaluationReplyHolder, position: Int) {
        val info = data[position]
        holder.tvName.text = "客服回复："
        // A null or empty reply text hides the text view instead of showing a blank line.
        holder.tvContent.isVisible = !info.replyContent.isNullOrEmpty()
        holder.tvContent.text = info.replyContent
        holder.ivReply.isVisible = !info.replyImage.isNullOrEmpty()
        val loader: ImageLoader = Coil.imageLoader(holder.ivReply.context)
        // The placeholder image shows while loading and also when loading fails.
        val request = ImageRequest.Builder(holder.ivReply.context)
            .data(info.replyImage)
            .target(holder.ivReply)
            .placeholder(R.mipmap.placeholder_banner)
            .error(R.mipmap.placeholder_banner)
            .build()
        loader.enqueue(request)
        // A recycled holder gets a new listener on each bind, so the tap always uses this row's
        // reply.
        holder.ivReply.onClick {
            if (click) {
                // The browser opens at index 0 of a list holding just this reply's image, or an
                // empty list if there is none.
                ImageBrowseActivity.launch(context, it, if (info.replyImage.isNullOrEmpty()) mutableListOf() else mutableListOf(info.replyImage), 0)
            }
        }
    }

    override fun getItemCount(): Int = data.size
}
