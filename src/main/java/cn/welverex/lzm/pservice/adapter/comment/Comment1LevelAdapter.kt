/*
 * Binds each top-level comment row in a list: avatar, nickname, time, like state and count, VIP
 * level icon, an optional crown, text, an image grid and a nested list of replies. The avatar and
 * time come from different fields depending on commentType. Reply lines are built as
 * SpannableStrings, with colour spans and, for VIP repliers, an image span over part of the MARK
 * padding. Tapping the row, any reply or the "more" footer opens a CommentDialog for that comment.
 * Tapping like calls pServiceVm.like and observes the result on owner. On success it updates the
 * entity in place and rebinds only that row.
 */
package cn.welverex.lzm.pservice.adapter.comment

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.MultiImageView
import cn.welverex.lzm.connector.member.util.VipLevelImgUtils
import cn.welverex.lzm.connector.widget.NickNameTextView
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.CommentEntity
import cn.welverex.lzm.pservice.data.dto.ReplyEntity
import cn.welverex.lzm.pservice.ui.dialog.CommentDialog
import cn.welverex.lzm.pservice.ui.dialog.CommentListUpdateListener
import cn.welverex.lzm.pservice.ui.dialog.LikeDialog
import cn.welverex.lzm.pservice.ui.vm.PServiceVm
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 *  评论1级适配器
 */
class Comment1LevelAdapter(private val listener: CommentListUpdateListener,
                           context: Context,
                           var articleId: Int,
                           commentEntityList: MutableList<CommentEntity>,
                           private val commentType: Int,
                           private val pServiceVm: PServiceVm,
                           private val owner: LifecycleOwner)
    : CommonAdapter<CommentEntity>(context, R.layout.pservice_item_1_level_comment_layout, commentEntityList) {

    // 点赞的图标
    private val likeDrawable: Drawable = R.drawable.connector_icon_svg_like_active.toDrawable(mContext, R.color.c1)
    /**
     * likeDrawable above is built with the c1 colour, the same colour the like count uses when
     * liked. Both drawables are created once per adapter and shared by every row.
     */
    private val unLikeDrawable: Drawable = R.drawable.connector_icon_svg_like_inactive.toDrawable(mContext)

    /**
     * Sort mode read by getCrownImg; only the value 3 produces crowns. Assigning it does not
     * rebind any rows, so the caller must refresh the adapter for the change to show.
     */
    var mOrderBy: Int = 0

    /**
     * Each bind sets both the shown and the hidden state of every optional view, and replaces
     * every click listener. A recycled holder still carries the views and listeners of the comment
     * it showed before, so skipping either case would leave stale content.
     */
    override fun convert(holder: ViewHolder?, t: CommentEntity, position: Int) {
        // 评论头像
        val ivCommentAvatar: ImageView = holder!!.getView(R.id.ivCommentAvatar)
        // commentType 1 reads headerImg and commentTime; any other value reads avatar and
        // createdAt.
        ivCommentAvatar.loadHeadImg(if (commentType == 1) {
            t.headerImg
        } else {
            t.avatar
        })

        // 昵称
        val tvCommentName: NickNameTextView = holder.getView(R.id.tvCommentName)

        tvCommentName.setName(t.nickname)

        // 日期
        val time = if (commentType == 1) {
            t.commentTime
        } else {
            t.createdAt
        }
        // A like count of 0 shows the word 赞 instead of the number, so a comment nobody has liked
        // never displays "0".
        holder.setText(R.id.tvCommentTime, TimeUtil.getTimeFormat(time))
                // 点赞数
                .setText(R.id.like_number_tv, if (t.likeNum == 0) {
                    "赞"
                } else {
                    t.likeNum.toString()
                })
        // 会员等级
        val levelIv = holder.getView<ImageView>(R.id.ivVipLevel)
        levelIv.setImageResource(VipLevelImgUtils.getVipLevelImg(t.membershipLevel))

        // 皇冠
        val crownImg = getCrownImg(position)
        val likeCrownIv = holder.getView<ImageView>(R.id.like_crown_iv)

        // -1 is getCrownImg's marker for no crown. In that case the view is hidden and no image
        // resource is set.
        ViewUtil.showView(likeCrownIv, crownImg != -1)
        if (crownImg != -1) {
            likeCrownIv.setImageResource(crownImg)
        }

        //内容
        val tvCommentContent: TextView = holder.getView(R.id.tvCommentContent)
        if (!TextUtils.isEmpty(t.content)) {
            ViewUtil.showView(tvCommentContent, true)
            tvCommentContent.text = t.content
        } else {
            ViewUtil.showView(tvCommentContent, false)
        }
        // 点赞的状态
        val like_iv = holder.getView<ImageView>(R.id.like_iv)
        like_iv.setImageDrawable(if (t.isLiked == 1) {
            likeDrawable
        } else {
            unLikeDrawable
        })
        val like_number_tv = holder.getView<TextView>(R.id.like_number_tv)
        like_number_tv.setTextColor(if (t.isLiked == 1) {
            ContextCompat.getColor(mContext, R.color.c1)
        } else {
            ContextCompat.getColor(mContext, R.color.c5)
        })


        // 图像评论
        val nine_img_view: MultiImageView = holder.getView(R.id.nine_img_view)
        if (!TextUtils.isEmpty(t.images)) {
            // grid图像
            ViewUtil.showView(nine_img_view, true)
            // The comma-split list feeds the grid. The click handler parses t.images again with
            // splitImageUrl and passes the tapped index to the image browser.
            val split: List<String> = t.images.split(",")

            nine_img_view.setList(split)

            nine_img_view.setOnItemClickListener(object : MultiImageView.OnItemClickListener {

                override fun onItemClick(view: View, position: Int) {
                    (mContext as? Activity)?.also {
                        ImageBrowseActivity.launch(
                            it, view,
                            ImageBrowseActivity.splitImageUrl(t.images), position
                        )
                    }
                }
            })
        } else {
            // 不显示
            ViewUtil.showView(nine_img_view, false)
        }
        // 点赞
        val like_ll : LinearLayout = holder.getView(R.id.like_ll)
        like_ll.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The position captured at bind time is later passed to notifyItemChanged after a
                // successful like.
                this@Comment1LevelAdapter.onLikeComment(t,position)
            }
        })

        // 回复2级评论
        val reply_rcv: RecyclerView = holder.getView(R.id.reply_rcv)
        if (!t.replies.isNullOrEmpty()) {
            // 回复2级评论的rcv需要显示
            ViewUtil.showView(reply_rcv, true)
            // A new layout manager and a new reply adapter are created on every bind, so the
            // nested list always reflects this comment's current replies.
            reply_rcv.layoutManager = LinearLayoutManager(mContext)


            val reply_adapter: BaseQuickAdapter<ReplyEntity, BaseViewHolder> = object : BaseQuickAdapter<ReplyEntity, BaseViewHolder>(R.layout.pservice_item_reply_layout, t.replies) {
                override fun convert(helper: BaseViewHolder, item: ReplyEntity) {
                    // 回复和被回复的信息
                    // 人名 + vip标识(可能不存在) +   [ 回复+被回复的人的名字+vip标识(可能不存在)] + :空格 + 内容

                    val reply_content_tv: TextView = helper.getView(R.id.reply_content_tv)

                    // A non-empty membershipLevel marks the replier as VIP. That decides whether
                    // MARK is inserted after the name and whether a level icon is drawn over it.
                    val isUserVip = !TextUtils.isEmpty(item.membershipLevel)

                    // 0表示直接回复评论,不是2级评论
                    if (item.hasParent == 0) {
                        // 如果是标签 要高亮
                        val selfNickName = if (TextUtils.isEmpty(item.labelName)) {
                            item.replyNickname
                        } else {
                            item.labelName
                        }
                        // Example for a direct reply with nickname "Tom" and VIP: the text is "Tom
                        // ## : hi". Without VIP it is "Tom: hi".
                        val blankMark =if (isUserVip) {
                            MARK
                        } else {
                            ""
                        }
                        // 昵称(vip标识):空格+内容
                        var builder = SpannableString("$selfNickName$blankMark:" + " " + item.content)

                        // 是标签要高亮
                        val color = if (TextUtils.isEmpty(item.labelName)) {
                            ContextCompat.getColor(mContext, R.color.c5)
                        } else {
                            ContextCompat.getColor(mContext, R.color.c2)
                        }
                        // The colour span ends after the colon. For "Tom" with VIP the end is
                        // 3+1+4=8, covering "Tom ## :". Without VIP the end is 4, covering "Tom:".
                        builder.setSpan(ForegroundColorSpan(color),
                                0,
                                selfNickName.length + 1 + if (isUserVip) {
                                    MARK.length
                                } else {
                                    0
                                }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // 设置会员等级
                        if (isUserVip) {
                            val drawable = VipLevelImgUtils.getVipLevelImg(item.membershipLevel)
                            val vipLevelSpan =  VerticalImageSpan(mContext, drawable)
                            // The range is name length +1 to +3, which is the "##" inside MARK.
                            // For "Tom" that is indices 4 to 6; the spaces on either side of MARK
                            // pad the icon.
                            builder.setSpan(vipLevelSpan, selfNickName.length + 1, selfNickName.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        reply_content_tv.text = builder
                    } else {

                        val selfNickName = if (TextUtils.isEmpty(item.labelName)) {
                            item.replyNickname
                        } else {
                            item.labelName
                        }
                        val blankMark = if (isUserVip) {
                            MARK
                        } else {
                            ""
                        }
                        //  被回复用户昵称和 被回复的内容
                        val replyNickName = item.targetNickname
                        // Example with VIP, replier "Tom" and target "Amy": the text is "Tom ##
                        // 回复Amy: hi". Without VIP it is "Tom回复Amy: hi".
                        var builder = SpannableString("$selfNickName${blankMark}回复${replyNickName}: ${item.content}")
                        val selfNickNameColor = if (TextUtils.isEmpty(item.labelName)) {
                            ContextCompat.getColor(mContext, R.color.c5)
                        } else {
                            ContextCompat.getColor(mContext, R.color.c2)
                        }
                        val replyColor = mContext.resources.getColor(R.color.c6)

                        // A non-zero isParentLabel gives the target name the c2 highlight also
                        // used for label names; otherwise it uses c5.
                        val keyNickNameColor = if (item.isParentLabel != 0) {
                            ContextCompat.getColor(mContext, R.color.c2)
                        } else {
                            ContextCompat.getColor(mContext, R.color.c5)
                        }
                        val selfNickNameSpan = ForegroundColorSpan(selfNickNameColor)
                        val replySpan = ForegroundColorSpan(replyColor)
                        val replyNickNameSpan = ForegroundColorSpan(keyNickNameColor)
                        builder.setSpan(selfNickNameSpan, 0, selfNickName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // This span runs from the end of the name through MARK and 回复. For "Tom"
                        // with VIP it covers indices 3 to 9. Without VIP it covers indices 3 to 5,
                        // which is just 回复.
                        builder.setSpan(replySpan, selfNickName.length, selfNickName.length + 2 + if (isUserVip) {
                            MARK.length
                        } else {
                            0
                        }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // The target-name span starts where the previous span ends and covers
                        // replyNickName's length. For "Amy" after a VIP "Tom" that is indices 9 to
                        // 12.
                        builder.setSpan(replyNickNameSpan, selfNickName.length + 2 +  if (isUserVip) {
                            MARK.length
                        } else {
                            0
                        }, selfNickName.length + 2 +  if (isUserVip) {
                            MARK.length
                        } else {
                            0
                        } + replyNickName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        // 设置会员等级
                        if (isUserVip) {
                            val drawable = VipLevelImgUtils.getVipLevelImg(item.membershipLevel)
                            val vipLevelSpan =  VerticalImageSpan(mContext, drawable)
                            builder.setSpan(vipLevelSpan, selfNickName.length + 1, selfNickName.length + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        reply_content_tv.text = builder

                    }

                    // 是否有一些多余的线需要隐藏
                    val cut_line_view = helper.getView<View>(R.id.cut_line_view)
                    // This test reads the parent comment's replyNum, not the reply's. Above 3
                    // replies, only adapter positions 0 and 1 show a divider. Otherwise every
                    // reply except the last in t.replies shows one.
                    if (t.replyNum > 3) {
                        // 当前数量 >3 的时候

                        if (helper.adapterPosition < 2) {
                            ViewUtil.showView(cut_line_view, true)
                        } else {
                            ViewUtil.showView(cut_line_view, false)
                        }
                    } else {
                        // 最后一个不需要显示线
                        if (t.replies.size - 1 != helper.adapterPosition) {
                            ViewUtil.showView(cut_line_view, true)
                        } else {
                            ViewUtil.showView(cut_line_view, false)
                        }
                    }
                }
            }
            // When there are more than 3 replies, a footer reading 查看更多 with the total count is
            // added. Tapping it opens the same CommentDialog as tapping the row.
            if (t.replyNum > 3) {
                val view = LayoutInflater.from(mContext).inflate(R.layout.pservice_look_more_view, null)
                val reply_num_tv: TextView  = view.findViewById(R.id.reply_num_tv)
                reply_num_tv.text = "查看更多(%d)".format(t.replyNum)
                reply_adapter.addFooterView(view)
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CommentDialog(listener, mContext, articleId, t, commentType, position,pServiceVm,owner).show()
                    }
                })
            }
            reply_rcv.adapter = reply_adapter
            // Tapping any reply opens the dialog for the parent comment t, not for the tapped
            // reply.
            reply_adapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, itemPosition: Int) {
                    CommentDialog(listener, mContext, articleId, t, commentType, position,pServiceVm,owner).show()
                }
            })
        } else {
            // 没有回复
            ViewUtil.showView(reply_rcv, false)
        }
        holder.convertView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // 评论弹窗
                CommentDialog(listener, mContext, articleId, t, commentType, position,pServiceVm,owner).show()
            }
        })
    }

    private fun onLikeComment(commentEntity: CommentEntity, position: Int) {
        // A request is sent only while isLiked is 0. On Success the entity is marked liked, its
        // count goes up by one, and only this row is rebound. Any other state leaves the row
        // unchanged.
        if (commentEntity.isLiked == 0) {
            // 请求网络
            pServiceVm.like(articleId, commentEntity.commentId, likeType = PServiceVm.LIKE_TYPE_COMMENT).observe(owner, object : Observer<Resource<Map<String, Any>>> {
                override fun onChanged(t: Resource<Map<String, Any>>) {
                    when (t.state) {
                        ResourceState.Success -> {
                            // 网络请求成功
                            commentEntity.isLiked = 1
                            commentEntity.likeNum = commentEntity.likeNum+1
                            notifyItemChanged(position)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        // The like dialog is shown on every tap right away. It does not wait for the request and
        // also appears when the comment is already liked.
        LikeDialog.showLikeDialog(mContext)
    }

    /**
     * Returns a crown resource only when mOrderBy is 3, for positions 0, 1 and 2 (first, second
     * and third). Every other case returns -1.
     */
    private fun getCrownImg(position: Int): Int {
        return when (mOrderBy) {
            3 -> {
                when (position) {
                    0 -> {
                        R.mipmap.pservice_topics_like_top_one_icon
                    }
                    1 -> {
                        R.mipmap.pservice_topics_like_top_two_icon
                    }
                    2 -> {
                        R.mipmap.pservice_topics_like_top_three_icon
                    }
                    else -> {
                        -1
                    }
                }
            }
            else -> {
                -1
            }
        }
    }

    companion object {
        /**
         * Four characters inserted after a VIP name. The VIP image span covers the middle "##",
         * and the spaces keep the icon apart from the name and the following text.
         */
        private const val MARK = " ## "
    }
}
