/*
 * Binds feedback records to rows that show the formatted creation time, the content, a count of
 * attached images, and either the reply or a no-reply text. The data list belongs to the caller
 * and is read directly, so the caller must notify the adapter after changing it. A record whose
 * anim flag is true makes its row fade to 30% alpha and back once.
 */
package cn.welverex.lzm.user.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.FeedBackRecordEntity

/**
 * 意见反馈记录：时间、内容、图片数、回复；anim 为 true 的一条闪烁一次以示定位
 */
class FeedBackRecordAdapter(private val context: Context, private val data: MutableList<FeedBackRecordEntity>) :
    RecyclerView.Adapter<FeedBackRecordAdapter.RecordHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder =
        RecordHolder(LayoutInflater.from(context).inflate(R.layout.user_item_feed_back_record, parent, false))

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        val record = data[position]
        holder.tvTime.text = TimeUtil.getTimeFormat(record.createdAt)
        holder.tvContent.text = record.content
        // The image field is a comma-separated list with blank pieces not counted. "a.png,,b.png"
        // counts 2, and an empty string or null counts 0, which hides the view.
        val imageCount = record.image?.split(",")?.count { it.isNotBlank() } ?: 0
        holder.tvImages.visibility = if (imageCount > 0) View.VISIBLE else View.GONE
        holder.tvImages.text = context.getString(R.string.feed_back_record_images, imageCount)
        if (TextUtils.isEmpty(record.reply)) {
            holder.tvReply.setText(R.string.feed_back_record_no_reply)
        } else {
            holder.tvReply.text = context.getString(R.string.feed_back_record_reply, record.reply)
        }
        if (record.anim) {
            // The flag is cleared during the bind that starts the flash. Later rebinds, such as
            // after scrolling, do not repeat it.
            record.anim = false
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 1f, 0.3f, 1f).setDuration(800).start()
        }
    }

    class RecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val tvImages: TextView = itemView.findViewById(R.id.tvImages)
        val tvReply: TextView = itemView.findViewById(R.id.tvReply)
    }
}
