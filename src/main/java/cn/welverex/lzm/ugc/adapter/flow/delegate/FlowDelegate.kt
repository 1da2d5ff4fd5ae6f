/*
 * Binds list rows for flow-type items and routes their taps to screens opened through ARouterUtil.
 * For trace rows, convert rewrites the Flow item in place so the trace text and image show as a
 * quoted flow. The local fixSymbol it computes then sets the tag icon, the tag and row tap
 * targets, and whether detail screens scroll to comments. Comments are posted through UgcVm and
 * observed on lifecycleOwner. On success the item's count goes up and notifyListener gets the item
 * and the position it was bound at.
 */
package cn.welverex.lzm.ugc.adapter.flow.delegate

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.ExpandTextView
import cn.welverex.lzm.ugc.view.LikeView
import cn.welverex.lzm.ugc.view.MultimediaItemClickListener
import cn.welverex.lzm.ugc.view.MultimediaItemClickType
import cn.welverex.lzm.ugc.view.MultimediaListView
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * Item delegate for one view type of a multi-type recycler adapter. The context is cast to
 * Activity and FragmentActivity inside click handlers, so it must be one or those taps throw.
 * ugcVm and lifecycleOwner feed both the like view and the comment observer.
 */
class FlowDelegate(
    val context: Context,
    /** 是否展示足迹模版  */
    var showTraceInfo: Boolean,
    /** 是否展示引用来源容器  */
    var showSource: Boolean,
    var ugcVm: UgcVm,
    var lifecycleOwner: LifecycleOwner,

    /** 通知外部，某个item发生了变化 */
    val notifyListener: (Flow, Int) -> Unit
) : ItemViewDelegate<Flow> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ugc_item_flow
    }

    override fun isForViewType(item: Flow, position: Int): Boolean {
        // Only items whose infoType equals TYPE_FLOW are bound here, whatever their sourceType.
        return item.infoType == Flow.TYPE_FLOW   // 内容类型   11-Feed    21-新闻   22-活动   31-帖子   32-运动   33-闲置   41-足迹
    }

    override fun convert(holder: ViewHolder, t: Flow, position: Int) {
        // Set to true only for trace rows shown with showTraceInfo and traceType 2. The click
        // listeners below capture it, so each tap uses the value from the latest bind.
        var fixSymbol = false
        if (showTraceInfo && (t.traceType == 2)) {
            // A row bound again keeps the fields it was given on its first bind.
            val rewritten = t.sourceType == Flow.TYPE_FLOW && t.title == "" && t.content == t.traceContent &&
                    t.mediaUrl == t.traceImage && t.mediaType == 1
            // For example, first bind with title "Hi", content "c" and traceContent "tc" gives
            // sourceTitle "Hi", title "" and content "tc". On the next bind the check matches, so
            // sourceTitle stays "Hi" instead of becoming "tc" from the now empty title.
            if (!rewritten) {
                // The quoted header keeps the original title, or the original content when the
                // title is null or empty.
                t.sourceTitle = if (t.title.isNullOrEmpty()) t.content else t.title
                t.title = ""
                t.sourceType = Flow.TYPE_FLOW   // 引用的动态
                t.content = t.traceContent
                t.mediaUrl = t.traceImage
                t.mediaType = 1
            }
            fixSymbol = true
            // Trace rows hide comment, like and onlooker views. The else branch turns them back on
            // because a recycled holder keeps the visibility left by its previous item.
            holder.setVisible(R.id.ivComment, false)
            holder.setVisible(R.id.tvCommentNum, false)
            holder.setVisible(R.id.viewLike, false)
            holder.setVisible(R.id.tvOnlookersNum, false)
        } else {
            holder.setVisible(R.id.ivComment, true)
            holder.setVisible(R.id.tvCommentNum, true)
            holder.setVisible(R.id.viewLike, true)
            holder.setVisible(R.id.tvOnlookersNum, true)
        }
        // Trace rows show the date, month and action line,
        // while other rows always show the user info group.
        if (showTraceInfo) {
            holder.setVisible(R.id.tvActionInfo, true)
            // User info visibility on trace rows is decided by the item itself, not by this
            // delegate.
            holder.setVisible(R.id.groupUserInfo, t.showUserInfo())
            // The date block shows only when traceDate has text, but both date texts are still
            // written.
            holder.setVisible(R.id.llDateInfo, !t.traceDate.isNullOrEmpty())
            holder.setText(R.id.tvDateInfo, t.traceDate)
            holder.setText(R.id.tvTraceMonth, t.traceMonth)
            holder.setText(R.id.tvActionInfo, t.getActionInfo())
            holder.setVisible(R.id.tvTagBtn, false)
            holder.setVisible(R.id.viewTraceFlag, true)
            holder.setVisible(R.id.viLine, true)
        } else {
            holder.setVisible(R.id.llDateInfo, false)
            holder.setVisible(R.id.tvActionInfo, false)
            holder.setVisible(R.id.groupUserInfo, true)
            holder.setVisible(R.id.viewTraceFlag, false)
        }
        //用户头像
        holder.getView<ImageView>(R.id.ivAvatar).loadHeadImg(t.avatar)
        //标签
        holder.setVisible(R.id.containerTag, showSource)
        // showContent reports whether media was shown. An image tap opens the browser at index i
        // over the images split out of mediaUrl. A video tap opens the player with the raw
        // mediaUrl, and other tap types do nothing.
        val hasShowMedia = holder.getView<MultimediaListView>(R.id.multiMediaList).showContent(t, object : MultimediaItemClickListener {
            override fun click(view: View, type: MultimediaItemClickType, i: Int) {
                when (type) {
                    MultimediaItemClickType.IMG -> {
                        ImageBrowseActivity.launch(
                            context as Activity,
                            view, ImageBrowseActivity.splitImageUrl(t.mediaUrl),
                            i
                        )
                    }
                    MultimediaItemClickType.VIDEO -> {
                        ARouterUtil.navigation(
                            context,
                            "/discovery/PlayerActivity",
                            "ugc_video_url", t.mediaUrl
                        )
                    }
                    else -> {
                    }
                }
            }
        })
        // Media and body text are exclusive: when media shows, the content and title views are
        // hidden.
        holder.setVisible(R.id.tvContent, !hasShowMedia)
        // The title shows only when it is non-empty and no media is shown. Trace rows always have
        // an empty title after the rewrite.
        if (t.title.isNullOrEmpty().not() && (hasShowMedia.not())) {
            holder.setText(R.id.tvTitle, t.title)
            holder.setVisible(R.id.tvTitle, true)
        } else {
            holder.setVisible(R.id.tvTitle, false)
        }
        holder.getView<ExpandTextView>(R.id.tvContent).setText(t.content)
        // Expanding the text opens the post by jumpId with auto expand on, and scrolls to comments
        // only for trace rows.
        holder.getView<ExpandTextView>(R.id.tvContent).setExpandClickListener(object : ExpandTextView.ExpandClickListener {
            override fun onClick(expanded: Boolean) {
                ARouterUtil.navigation(
                    context,
                    "/discovery/PostDetailActivity",
                    "post_id", t.jumpId,
                    "ugc_scroll_to_comments", fixSymbol,
                    "auto_expand", true
                )
            }
        })
        holder.setText(R.id.tvName, t.nickname)   //用户昵称
        holder.setText(R.id.tvTime, TimeUtil.getTimeFormat(t.publishTime)) //发布时间
        // The tag button shows only for second-hand topic sources, with fixed text.
        holder.setVisible(R.id.tvTagBtn, t.sourceType == Flow.TYPE_SECOND_HAND_TOPIC)
        holder.setText(R.id.tvTagBtn, "闲置")
        holder.setText(R.id.tvSourceTitle, t.sourceTitle)   //引用内容标题
        holder.setText(R.id.tvOnlookersNum, UgcStringUtil.getVisitString(t.viewNum, suffix = "人围观过"))  //浏览人数
        holder.setText(R.id.tvCommentNum, UgcStringUtil.getVisitString(t.commentNum))    //评论数
        // The like view gets the flow like type plus the view model and owner, so it can send and
        // observe likes itself.
        holder.getView<LikeView>(R.id.viewLike).bind(t, likeType = UgcVm.LIKE_TYPE_FLOW, ugcVm = ugcVm, lifecycleOwner = lifecycleOwner)
        //标签点击
        holder.setOnClickListener(R.id.containerTag, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Trace rows open the post by jumpId, while other rows open their source by
                // sourceId. A sourceType with no branch below makes the tap do nothing.
                if (fixSymbol) {
                    ARouterUtil.navigation(
                        context,
                        "/discovery/PostDetailActivity",
                        "post_id", t.jumpId
                    )
                } else {
                    when (t.sourceType) {
                        Flow.TYPE_NEWS -> {
                            ARouterUtil.navigation(
                                context,
                                "/discovery/FeedDetailActivity",
                                "feedId", t.sourceId
                            )
                        }
                        // Both activity source types open the same activity detail screen.
                        Flow.TYPE_SIGN_UP_ACT, Flow.TYPE_INTER_ACT -> {
                            ARouterUtil.navigation(
                                context,
                                "/discovery/ActAttendDetailActivity",
                                "actId", t.sourceId
                            )
                        }
                        // All three topic source types open the topic index by sourceId.
                        Flow.TYPE_TEXT_TOPIC, Flow.TYPE_MEDIA_TOPIC, Flow.TYPE_SECOND_HAND_TOPIC -> {
                            ARouterUtil.navigation(
                                context,
                                "/discovery/TopicIndexActivity",
                                "topic_id", t.sourceId
                            )
                        }
                        Flow.TYPE_FLOW -> {
                            ARouterUtil.navigation(
                                context,
                                "/discovery/PostDetailActivity",
                                "post_id", t.sourceId
                            )
                        }
                    }
                }
            }
        })
        // 内容类型   11-Feed    21-新闻   22-活动   31-帖子   32-运动   33-闲置   41-足迹
        if (fixSymbol) {
            // Trace rows use the same icon as a quoted flow, matching the rewritten sourceType.
            holder.setImageResource(R.id.ivTag, R.mipmap.icon_active)
        } else {
            when (t.sourceType) {
                Flow.TYPE_NEWS -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_whaterver)
                }
                Flow.TYPE_SIGN_UP_ACT -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_news)
                }
                Flow.TYPE_INTER_ACT -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_news)
                }
                Flow.TYPE_TEXT_TOPIC -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_talking)
                }
                Flow.TYPE_MEDIA_TOPIC -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_talking)
                }
                Flow.TYPE_SECOND_HAND_TOPIC -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_talking)
                }
                Flow.TYPE_FLOW -> {
                    holder.setImageResource(R.id.ivTag, R.mipmap.icon_active)
                }
            }
        }
        // Tapping anywhere else on the row opens the post by jumpId. For trace rows it also asks
        // to scroll to comments.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouterUtil.navigation(
                    context,
                    "/discovery/PostDetailActivity",
                    "post_id", t.jumpId,
                    "ugc_scroll_to_comments", fixSymbol
                )
            }
        })
        holder.setOnClickListener(R.id.tvName, object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Tapping the name runs the avatar's listener, so both open the same user center.
                holder.getView<ImageView>(R.id.ivAvatar).performClick()
            }
        })
        holder.setOnClickListener(R.id.ivAvatar, object : View.OnClickListener {
            override fun onClick(v: View?) {
                ARouterUtil.navigation(
                    context,
                    "/discovery/UgcUserCenterActivity",
                    "ugc_user_id", t.userId
                )
            }
        })
        // The comment button opens a text-and-picture publish dialog. Its callback sends the
        // content and image paths as the body of a comment on jumpId.
        holder.setOnClickListener(R.id.ivComment, object : View.OnClickListener {
            override fun onClick(v: View?) {
                PublishDialogLauncher.tryLaunch(
                    context,
                    (context as FragmentActivity).supportFragmentManager,
                    ugcVm,
                    lifecycleOwner,
                    PublishContentType.TextPicture,
                    1,
                    "我来说几句"
                ) { dialog, title, content, imagePaths, videoPath, info ->
                    ugcVm.addPostComment(t.jumpId, BodyBuilder.build(mapOf("content" to content, "image" to imagePaths))).observe(lifecycleOwner, androidx.lifecycle.Observer {
                        // States other than success and failure are ignored, so the dialog stays
                        // open while waiting.
                        when (it.state) {
                            ResourceState.Success -> {
                                dialog.dismiss()
                                // Only the local count is raised here, and notifyListener lets the
                                // owner refresh the row at the bound position.
                                t.commentNum++
                                notifyListener(t, position)
                            }
                            ResourceState.Failure -> {
                                // On failure the dialog stays open and its button is re-enabled so
                                // the user can send again.
                                dialog.enablePublishButton()
                            }
                        }
                    })
                }
            }
        })
    }
}
