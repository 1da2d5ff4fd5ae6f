/*
 * Shows a list of user evaluations in a RecyclerView. The adapter keeps a fixed list and hands
 * each entry to its view holder, which loads the avatar with Coil and sets the nickname, date, a
 * good/bad badge, bold tags followed by the text, an image grid and a nested list of replies. Each
 * holder sets up its reply list once and reuses it, giving it new replies on every bind. The item
 * decoration draws a thin line along the bottom of each child except the last two, inset 15dp on
 * both sides.
 */
package cn.welverex.lzm.ec.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.span.span
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.ImageListView
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationInfo
import cn.welverex.lzm.ec.data.bean.toTags
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

class UserEvaluationAdapter(
        private val context: Activity,
        private val data: List<EvaluationInfo>,
) : RecyclerView.Adapter<UserEvaluationAdapter.UserEvaluationViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserEvaluationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.ec_item_user_evaluation, parent, false)
        // The holder gets the Activity given to the adapter, not parent.context; it uses it for
        // tinted drawables, colours and the nested reply adapter.
        return UserEvaluationViewHolder(context, view)
    }

    override fun onBindViewHolder(holder: UserEvaluationViewHolder, position: Int) {
        holder.bindInfo(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }


    class UserEvaluationViewHolder(private val context: Activity, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivAvatar)
        val tvNick: TextView = itemView.findViewById(R.id.tvNick)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvGood: TextView = itemView.findViewById(R.id.tvGood)
        val tvContent: TextView = itemView.findViewById(R.id.tvContent)
        val imgListView: ImageListView = itemView.findViewById(R.id.imgListView)
        val rvComment: RecyclerView = itemView.findViewById(R.id.rvComment)

        /**
         * Lazy, so each tinted icon is built at most once per holder, on the first bind that needs
         * it.
         */
        private val uncoolDrawable: Drawable by lazy {
            R.drawable.ec_icon_svg_unlike.toDrawable(context, R.color.c6)
        }
        private val coolDrawable: Drawable by lazy {
            R.drawable.ec_icon_svg_like.toDrawable(context, R.color.c1)
        }

        /**
         * singleLine defaults to false, and onBindViewHolder never passes it, so the content text
         * has no line limit in this list.
         */
        fun bindInfo(info: EvaluationInfo, singleLine:Boolean = false) {
            val loader: ImageLoader = Coil.imageLoader(ivAvatar.context)
            val request = ImageRequest.Builder(ivAvatar.context)
                    .data(info.getAvatar())
                    .target(ivAvatar)
                    .placeholder(R.mipmap.common_default_avatar)
                    .error(R.mipmap.common_default_avatar)
                    .build()
            loader.enqueue(request)

            // The content view shows when there is text or at least one tag; for example, null
            // content with a non-empty tag list is still shown.
            tvContent.isVisible = (!info.content.isNullOrEmpty()) || info.tagList?.isNotEmpty() == true
            tvContent.maxLines = if (singleLine) 1 else Integer.MAX_VALUE
            tvNick.text = info.nickname
            tvTime.text = TimeUtil.formatDateYMDDot(info.createdAt)
            // Only contentType 1 gets the like icon, colour c1 and "好评"; any other value gets the
            // unlike icon, c6 and "差评".
            tvGood.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (info.contentType == 1) coolDrawable else uncoolDrawable, null, null, null)
            tvGood.setTextColor(context.resources.getColor(if (info.contentType == 1) R.color.c1 else R.color.c6))

            val tags = info.tagList.toTags()
            tvGood.text = if (info.contentType == 1) "好评" else "差评"
            tvContent.text = span {
                span {
                    text = tags
                    textStyle = "bold"
                }
                span(" ")
                span(info.content ?: "")
            }
            imgListView.isVisible = info.images.isNullOrEmpty().not()
            // This is called even when the view is hidden, with "" in place of null images.
            imgListView.showContent(context, info.images?:"")

            // A null layout manager marks the first bind of this holder, so the manager, adapter
            // and decoration are added only once; recycled holders do not stack more decorations.
            if (rvComment.layoutManager == null){
                rvComment.layoutManager = LinearLayoutManager(context)
                rvComment.adapter = UserEvaluationReplyAdapter(context)
                rvComment.addItemDecoration(UserEvaluationReplyAdapter.ItemDecoration())
            }
            // The reply adapter still gets info.replies when the list is hidden, even if it is
            // null.
            rvComment.isVisible = !info.replies.isNullOrEmpty()
            (rvComment.adapter as? UserEvaluationReplyAdapter)?.setNewData(info.replies)
        }
    }

    class ItemDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
        private val paint: Paint = Paint()

        init {
            paint.color = context.resources.getColor(R.color.c9)
            // The stroke width is 1dp in pixels, so the line is the same physical thickness on
            // every screen density.
            paint.strokeWidth = context.dp2px(1).toFloat()
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            for (i in 0 until parent.childCount) {
                onDrawVertical(parent.get(i), c, parent, state)
            }
        }

        /**
         * 画纵向分割线
         */
        private fun onDrawVertical(view: View, c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            //当前item位置，最后两个item不画
            val position = parent.layoutManager?.getPosition(view) ?: 0
            // With itemCount 5, lines are drawn under positions 0–2, and positions 3 and 4 are
            // skipped. With no layout manager, 0 >= -2 holds, so nothing is drawn.
            if (position >= (parent.layoutManager?.itemCount ?: 0)-2)
                return

            val  left = view.left + context.dp2px(15)
            val right = view.right - context.dp2px(15)
            // Top and bottom are both view.bottom, so the line is horizontal along the item's
            // bottom edge.
            val top = view.bottom
            val bottom = view.bottom
            c.drawLine(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
        }
    }

}
