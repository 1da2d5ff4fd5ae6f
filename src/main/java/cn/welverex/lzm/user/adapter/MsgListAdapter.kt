/*
 * Shows push messages in a RecyclerView, each row with time, title, content, an optional order
 * number and an optional image. The list comes from the constructor or from setData, which swaps
 * in a new list and redraws every row. Each bind attaches a ClickListener that holds that row's
 * position and message and forwards taps to the OnItemClickListener given to setListener. With no
 * listener set, taps do nothing. Images load through the shared coil loader from a local file or a
 * URL. For one jump type a bundled coupon icon is shown instead.
 */
package cn.welverex.lzm.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.viewholder.MsgItemHolder

import coil.ImageLoader
import coil.request.ImageRequest
import coil.util.CoilUtils

import java.io.File

/**
 * 功能：消息列表适配器
 */
class MsgListAdapter : RecyclerView.Adapter<MsgItemHolder> {
    /**
     * Kept as the reference passed in. setData replaces it rather than editing it.
     */
    private var pushMessages: List<PushMessage>
    private var context: Context
    private var listener: OnItemClickListener? = null
    private var inflater: LayoutInflater

    constructor(context: Context, pushMessages: List<PushMessage>) {
        this.context = context
        this.pushMessages = pushMessages
        inflater = LayoutInflater.from(context)
    }

    /**
     * Starts with an empty list, so getItemCount is 0 until setData is called.
     */
    constructor(context: Context) {
        this.context = context
        pushMessages = ArrayList()
        inflater = LayoutInflater.from(context)
    }

    fun setData(pushMessages: List<PushMessage>) {
        this.pushMessages = pushMessages
        // Rebinds all visible rows with no item-level animation.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgItemHolder {
        val view = inflater.inflate(R.layout.user_item_msg, parent, false)
        return MsgItemHolder(view)
    }

    override fun onBindViewHolder(holder: MsgItemHolder, position: Int) {
        val msg = pushMessages[position]
        holder.tvTime.text = TimeUtil.getTimeFormat(msg.currentTime)
        holder.tvMsgTitle.text = msg.title
        holder.tvMsgContent.text = msg.content
        // Position and message are captured at bind time.
        holder.itemView.setOnClickListener(ClickListener(position, msg))
        // Only kinds 2 shows the order number row. Every other value hides it, so a recycled
        // holder does not keep an earlier order number.
        if (msg.kinds == 2) {
            holder.llOrderId.visibility = View.VISIBLE
            holder.tvOrderId.text = msg.orderSn
        } else {
            holder.llOrderId.visibility = View.GONE
        }

        // Clears any pending coil request on this recycled ImageView, so an image started for an
        // earlier row does not land in this one.
        CoilUtils.clear(holder.ivMsgImg)
        // jumpType 10 always shows the bundled coupon image and skips URL loading.
        if (msg.jumpType == 10) {
            // 优惠券
            holder.ivMsgImg.visibility = View.VISIBLE
            holder.ivMsgImg.setImageResource(R.mipmap.ec_msg_ticket_coupon)
        } else {
            // 设置图片
            ViewUtil.showView(holder.ivMsgImg, !TextUtils.isEmpty(msg.imageUrl))
            // The image view is visible only when imageUrl is non-empty, as set by the showView
            // call above.
            val url = msg.imageUrl
            val imageView = holder.ivMsgImg
            val coilLoader: ImageLoader = UiUtils.coilLoader
            val placeholder = cn.welverex.lzm.common.R.mipmap.placeholder_banner
            // With no URL, the placeholder replaces any earlier image. Local paths are loaded as a
            // File and anything else is passed to coil as a URL string.
            if (url.isNullOrEmpty()) {
                try {
                    imageView.setImageResource(placeholder)
                } catch (e: Exception) {
                }
            } else if (FileUtl.isLocalPath(url)) {
                // 本地文件
                coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(File(url)).target(imageView).build())
            } else {
                coilLoader.enqueue(ImageRequest.Builder(imageView.context).data(url).target(imageView).build())
            }
        }
    }

    override fun getItemCount(): Int {
        return pushMessages.size
    }

    /**
     * 设置Item点击监听器
     *
     * @param listener listener
     */
    fun setListener(listener: OnItemClickListener?) {
        // Passing null removes the listener, and later taps are then ignored.
        this.listener = listener
    }

    /**
     * Item的点击监听器接口
     */
    interface OnItemClickListener {
        /**
         * 点击事件的回调方法
         *
         * @param position      Item位置
         * @param pushMessage 实体对象
         */
        fun onClick(position: Int, pushMessage: PushMessage)
    }

    inner class ClickListener
    /**
     * 构造方法
     *
     * @param pos  Item的位置
     * @param msg Item的实体对象
     */
    (private val pos: Int, private val msg: PushMessage) : View.OnClickListener {

        override fun onClick(v: View) {
            // Read at click time, so a listener set after binding still receives taps.
            if (listener != null) {
                listener!!.onClick(pos, msg)
            }
        }
    }
}
