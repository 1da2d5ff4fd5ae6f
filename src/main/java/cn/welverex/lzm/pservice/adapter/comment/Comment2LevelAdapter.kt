/*
 * Binds each ReplyEntity in the list to one second-level comment row, filling the avatar, name,
 * time, like count and icon, membership badge, delete button and reply text. The CommonAdapter
 * base calls convert once per bound row. Each call reads only that entity, the two like drawables
 * and the phone number captured at construction. Taps on the delete and like areas go out through
 * mChildItemViewClick with the view id and row position. The adapter itself changes no data, so
 * the caller must update the list and refresh the rows after handling a tap.
 */
package cn.welverex.lzm.pservice.adapter.comment

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.widget.NickNameTextView
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.ReplyEntity

import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.File

class Comment2LevelAdapter(context: Context?, replyEntityList: List<ReplyEntity>) :
    CommonAdapter<ReplyEntity>(context, R.layout.pservice_item_2_level_comment_layout, replyEntityList) {

    /**
     * Both like drawables are built once at construction and shared by every row instead of being
     * created on each bind.
     */
    private val likeDrawable: Drawable = R.drawable.connector_icon_svg_like_active.toDrawable(mContext, R.color.c1)

    private val unLikeDrawable: Drawable = R.drawable.connector_icon_svg_like_inactive.toDrawable(mContext)

    /**
     * The phone number is read once at construction, so a later change to the stored user is not
     * seen until a new adapter is created.
     */
    private val mPhone: String? = SpAccessor.userPhone

    /**
     * Optional listener; while it is null, delete and like taps do nothing.
     */
    public var mChildItemViewClick: ChildItemViewClick? = null


    protected override fun convert(holder: ViewHolder, replyEntity: ReplyEntity, position: Int) {
        val ivCommentAvatar: ImageView = holder.getView(R.id.ivCommentAvatar)
        val path: String?
        if (TextUtils.isEmpty(replyEntity.labelName)) {
            path = replyEntity.replyAvatar
        } else {
            path = replyEntity.labelAvatar
        }

        val builder  = UiUtils.coilLoader
        val default = cn.welverex.lzm.common.R.mipmap.placeholder_banner
        // A null or empty path shows the placeholder, and any exception from setImageResource is
        // swallowed.
        if (path.isNullOrEmpty()) {
            try {
                ivCommentAvatar.setImageResource(default)
            } catch (e: Exception) {
            }
        } else if (FileUtl.isLocalPath(path)) {
            ivCommentAvatar.context?.let {
                builder.enqueue(
                    ImageRequest.Builder(it).data(File(path))
                        .target(ivCommentAvatar).build()
                )
            }
        } else {
            ivCommentAvatar.context?.let {
                builder.enqueue(
                    ImageRequest.Builder(it).data(path)
                        .target(ivCommentAvatar)
                        .build()
                )
            }
        }

        // A like count of zero shows the word 赞 instead of a number; for example, a likeNum of 3
        // shows "3".
        holder.setText(R.id.tvCommentTime, TimeUtil.getTimeFormat(replyEntity.createdAt))
            .setText(R.id.like_number_tv, if (replyEntity.likeNum == 0) "赞" else replyEntity.likeNum.toString())

        //会员等级
        val ivVipLevel: ImageView = holder.getView(R.id.ivVipLevel)
        ivVipLevel.setImageResource(VipLevelImgUtils.getVipLevelImg(replyEntity.membershipLevel))

        val nickNameTextView: NickNameTextView = holder.getView(R.id.tvCommentName)

        if (!TextUtils.isEmpty(replyEntity.labelName)) {
            nickNameTextView.setName(replyEntity.labelName!!)
            nickNameTextView.setTextColor(mContext.resources.getColor(R.color.c2))
        } else {
            // replyNickname must be non-null whenever labelName is empty, or the !! throws during
            // binding.
            nickNameTextView.setName(replyEntity.replyNickname!!)
            nickNameTextView.setTextColor(mContext.resources.getColor(R.color.c5))
        }

        //点赞图标
        val likeIv: ImageView = holder.getView(R.id.like_iv)
        // Only isLiked == 1 counts as liked; any other value gives the inactive icon here and the
        // c5 count colour below.
        likeIv.setImageDrawable(if (replyEntity.isLiked == 1) likeDrawable else unLikeDrawable)

        //点赞数控制

        val like_number_tv: TextView = holder.getView(R.id.like_number_tv)
        like_number_tv.setTextColor(if (replyEntity.isLiked == 1) mContext.resources.getColor(R.color.c1) else mContext.resources.getColor(R.color.c5))

        val tvDelete: TextView = holder.getView(R.id.tvDelete)
        // The delete button is shown only on replies whose phone matches the stored user phone.
        if (mPhone != replyEntity.phone) {
            tvDelete.setVisibility(View.GONE)
        } else {
            tvDelete.setVisibility(View.VISIBLE)
        }
        val tvCommentContent: TextView = holder.getView(R.id.tvCommentContent)
        // When hasParent is non-zero, the text becomes "回复" + target name + ": " + content. The
        // colour span starts at index 2, just past the two-character prefix, and covers the name.
        // For example, a target named "Ann" is coloured over [2, 5). An isParentLabel of 0 colours
        // the name c5, 1 colours it c2, and any other value sets no text.
        if (replyEntity.hasParent == 0) {
            tvCommentContent.text = replyEntity.content
        } else if (replyEntity.isParentLabel == 0) {
            var str: CharSequence = "回复" + (replyEntity.targetNickname) + ": " + (replyEntity.content)
            val style = SpannableString(str)

            val span_color = mContext.resources.getColor(R.color.c5)
            val one_color = ForegroundColorSpan(span_color)
            // targetNickname must be non-null here, or the !! throws.
            style.setSpan(one_color, 2, 2 + replyEntity.targetNickname!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvCommentContent.text = style
        } else if (1 == replyEntity.isParentLabel) {
            var str: CharSequence = "回复" + (replyEntity.targetNickname) + ": " + (replyEntity.content)
            val style = SpannableString(str)
            val span_color = mContext.resources.getColor(R.color.c2)
            val one_color = ForegroundColorSpan(span_color)
            style.setSpan(one_color, 2, 2 + replyEntity.targetNickname!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvCommentContent.text = style
        }

        val like_ll: LinearLayout = holder.getView(R.id.like_ll)
        // Both listeners report the position from this row's most recent bind.
        val finalPosition = position
        tvDelete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mChildItemViewClick?.onChildItemViewClick(R.id.tvDelete, finalPosition)

            }
        }
        )

        like_ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mChildItemViewClick?.onChildItemViewClick(R.id.like_ll, finalPosition)

            }
        })
    }

    /**
     * 2级评论删除、点赞点击监听
     */
    interface ChildItemViewClick {
        /**
         * resId is the id of the tapped view, either R.id.tvDelete or R.id.like_ll, and position
         * is the row's bound index.
         */
        fun onChildItemViewClick(resId: Int, position: Int)
    }

}
