/*
 * Binds message rows in a RecyclerView list: sender name and avatar, VIP badge, time, the related
 * content's title and image, an optional attached image and the message body. Rows with a label
 * show the label's name in color c2 instead of the replier's name. Rows with no target nickname
 * are treated as system messages, whose name and avatar open the user center for userId; other
 * rows open it for replyUserId. Delete, row and body clicks are forwarded with their view id and
 * position to the callback set through setChildItemViewClick.
 */
package cn.welverex.lzm.ugc.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Message

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class MessageAdapter(var context: Context, mineMsgEntityList: List<Message>) :
    CommonAdapter<Message>(context, R.layout.ugc_item_msg_layout, mineMsgEntityList) {

    private var mChildItemViewClick: ((id: Int, position: Int) -> Unit)? = null

    override fun convert(holder: ViewHolder, msg: Message, position: Int) {
        val name = holder.getView<TextView>(R.id.comment_name_tv)
        // The name view's original colors are stored in its tag on first bind, so a recycled row
        // can restore them after a label row has recolored it.
        if (name.tag == null) name.tag = name.textColors
        if (!TextUtils.isEmpty(msg.labelName)) {
            name.text = msg.labelName
            name.setTextColor(mContext.resources.getColor(R.color.c2))
            holder.getView<ImageView>(R.id.comment_avatar_iv).loadHeadImg(msg.labelAvatar)
        } else {
            name.text = msg.replyNickname
            name.setTextColor(name.tag as ColorStateList)
            holder.getView<ImageView>(R.id.comment_avatar_iv).loadHeadImg(msg.replyAvatar)
        }

        holder.getView<ImageView>(R.id.iv_vip_level).setImageResource(VipLevelImgUtils.getVipLevelImg(msg.membershipLevel))
        holder.setText(R.id.comment_time_tv, TimeUtil.getTimeFormat(msg.createdAt))
            .setText(R.id.info_content_tv, msg.contentTitle)

        val ivCommentImage = holder.getView<ImageView>(R.id.nine_img_view)
        if (!TextUtils.isEmpty(msg.image)) {
            // The attached-image container is shown or hidden on every bind, so a recycled row's
            // visibility always follows the current message.
            holder.setVisible(R.id.cvImage, true)
            val imageLoader: ImageLoader = Coil.imageLoader(ivCommentImage.context)
            imageLoader.enqueue(ImageRequest.Builder(ivCommentImage.context).data(msg.image).target(ivCommentImage).build())
            ivCommentImage.setOnClickListener {
                ImageBrowseActivity.launch(mContext as Activity, it, ImageBrowseActivity.splitImageUrl(msg.image))
            }
        } else {
            holder.setVisible(R.id.cvImage, false)
        }

        val deleteTv = holder.getView<TextView>(R.id.delete_tv)
        val commentContentT = holder.getView<TextView>(R.id.comment_content_tv)
        // An empty targetNickname marks a system message: its content is shown plain, and the flag
        // decides below which user the name and avatar open.
        val isSysMsg = if (TextUtils.isEmpty(msg.targetNickname)) {
            commentContentT.text = msg.content
            true
        } else {
            var spanColor = mContext.resources.getColor(R.color.c5)
            var foregroundColorSpan = ForegroundColorSpan(spanColor)
            var spannableString: SpannableString
            var hasReplay = false
            // A non-zero replyId prefixes the content with a four-character reply label; the span
            // from index 2 to 4 colors the last two characters of that prefix in c5.
            if (msg.replyId != 0) {
                hasReplay = true
                spannableString = SpannableString("回复我：${msg.content}")
            } else {
                spannableString = SpannableString(msg.content)
            }
            if (hasReplay) {
                spannableString.setSpan(foregroundColorSpan, 2, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            commentContentT.text = spannableString
            false
        }

        deleteTv.setOnClickListener {
            // The position reported is the one captured when this row was bound.
            mChildItemViewClick?.invoke(R.id.delete_tv, position)
        }

        val infoImgIv = holder.getView<ImageView>(R.id.info_img_iv)
        if (TextUtils.isEmpty(msg.contentImg)) {
            holder.setVisible(R.id.info_img_iv, false)
        } else {
            holder.setVisible(R.id.info_img_iv, true)
            val infoImageLoader: ImageLoader = Coil.imageLoader(infoImgIv.context)
            infoImageLoader.enqueue(ImageRequest.Builder(infoImgIv.context).data(msg.contentImg).target(infoImgIv).build())
        }
        holder.itemView.setOnClickListener {
            // A tap anywhere else on the row reports R.id.info_content_ll, not the row's own id.
            mChildItemViewClick?.invoke(R.id.info_content_ll, position)
        }


        if (isSysMsg) {
            holder.setOnClickListener(R.id.comment_name_tv) {
                ARouterUtil.navigation(context, "/discovery/UgcUserCenterActivity", Pair("ugc_user_id", msg.userId))
            }
            holder.setOnClickListener(R.id.comment_avatar_iv) {
                ARouterUtil.navigation(context, "/discovery/UgcUserCenterActivity", Pair("ugc_user_id", msg.userId))
            }
        } else {
        // For non-system rows the avatar delegates to the name's click handler, so both open the
        // replier's user center.
        holder.setOnClickListener(R.id.comment_avatar_iv){
            holder.getView<View>(R.id.comment_name_tv).performClick()
        }

        holder.setOnClickListener(R.id.comment_name_tv) {
            ARouterUtil.navigation(context, "/discovery/UgcUserCenterActivity", Pair("ugc_user_id", msg.replyUserId))
        }
        }

        // Taps on the body text report comment_content_tv to the same callback.
        holder.setOnClickListener(R.id.comment_content_tv) {
            mChildItemViewClick?.invoke(R.id.comment_content_tv, position)
        }
    }

    /**
     * Passing null stops all forwarding; the listeners stay attached but invoke nothing.
     */
    fun setChildItemViewClick(childItemViewClick: ((id: Int, position: Int) -> Unit)?) {
        mChildItemViewClick = childItemViewClick
    }
}
