/*
 * Binds a topic card in a RecyclerView list for Flow items of the media or second-hand topic type.
 * convert fills the topic header and then, when the topic has articles, shows the first article's
 * title, text, like state, counts, author and media grid and wires their clicks; otherwise the
 * empty block stays visible. Comments and new articles are sent through PublishDialogLauncher and
 * UgcVm, whose LiveData results are observed with the given lifecycleOwner. A newly published
 * article that has media is put at the front of the Flow's articles, and notifyListener gets the
 * Flow and its position so the host can refresh the row.
 */
package cn.welverex.lzm.ugc.adapter.flow.delegate

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Article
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
import coil.load
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 视频或图片文章类型的活动
 */
class MediaTopicDelegate(
    val context: Context,
    var ugcVm: UgcVm,
    var lifecycleOwner: LifecycleOwner,
    val notifyListener: (Flow, Int) -> Unit
) :
    ItemViewDelegate<Flow> {

    override fun getItemViewLayoutId(): Int {
        return R.layout.ugc_item_media_topic
    }

    /**
     * Both topic types share this one layout and binding.
     */
    override fun isForViewType(item: Flow, position: Int): Boolean {
        return arrayOf(Flow.TYPE_MEDIA_TOPIC, Flow.TYPE_SECOND_HAND_TOPIC)
            .contains(item.infoType)
    }

    override fun convert(holder: ViewHolder, t: Flow, position: Int) {
        val ivTopicAvatar = holder.getView<ImageView>(R.id.ivTopicAvatar)
        ivTopicAvatar.load(t.coverImg)
        // The topic title is shown as a hashtag, e.g. "Cats" becomes "#Cats".
        holder.setText(R.id.tvTopicTitle, "#${t.title}")

        val viewNumText = UgcStringUtil.getVisitString(t.viewNum, suffix = "人围观")//"274万人围观"
        val articleNumText = UgcStringUtil.getVisitString(t.articleNum, suffix = "帖子")//"18万帖子"
        // Both counts share one text view, separated by a space.
        holder.setText(R.id.tvTopicInfo, "$viewNumText $articleNumText")

        val articles = t.articles
        // True for both a null list and an empty one; only the else branch below uses the
        // articles.
        var isEmptyContent = articles.isNullOrEmpty()
        var hasTitle = false
        if (isEmptyContent) {
            holder.setVisible(R.id.clEmpty, true)
        } else {
            holder.setVisible(R.id.clEmpty, false)
            // The !! holds because this branch runs only when articles is non-null and non-empty;
            // only the first article is ever shown on the card.
            val article = articles!![0]
            // Without a title the content may show two lines; with a title it is held to one line,
            // and hasTitle is set so showContent keeps the title visible.
            if (article.title.isNullOrEmpty()) {
                holder.setVisible(R.id.tvTitle, false)
                holder.getView<ExpandTextView>(R.id.tvContent)!!.setShowLines(2)
            } else {
                holder.setVisible(R.id.tvTitle, true)
                holder.setText(R.id.tvTitle, article.title)
                holder.getView<ExpandTextView>(R.id.tvContent)!!.setShowLines(1)
                hasTitle = true
            }
            // The like view gets the view model and lifecycleOwner together with the article, so
            // its like handling goes through the same UgcVm as the rest of this card.
            holder.getView<LikeView>(R.id.viewLike).bind(
                article,
                UgcVm.LIKE_TYPE_FLOW,
                ugcVm,
                lifecycleOwner
            )
            holder.getView<ExpandTextView>(R.id.tvContent)!!.setText(article.content)
            // The expand link opens the post detail with auto_expand set to true, while a tap on
            // the row at clFlow passes only post_id.
            holder.getView<ExpandTextView>(R.id.tvContent)!!.setExpandClickListener {
                ARouterUtil.navigation(
                    context,
                    "/discovery/PostDetailActivity",
                    "post_id", article.articleId,
                    "auto_expand", true
                )
            }

            holder.setText(R.id.tvOnlookersNum, UgcStringUtil.getVisitString(article.viewNum, suffix = "人围观过"))
            holder.setText(R.id.tvCommentNum, UgcStringUtil.getVisitString(article.commentNum))

            val tvUserAvatar = holder.getView<ImageView>(R.id.tvUserAvatar)
            tvUserAvatar.loadHeadImg(article.avatar)
            holder.setText(
                R.id.tvUserName, article.nickname
            )
            // The media grid is given the whole Flow, but the click handlers read
            // article.mediaUrl.
            holder.getView<MultimediaListView>(R.id.multiMediaList).showContent(
                t,
                true,
                object : MultimediaItemClickListener {
                    override fun click(view: View, type: MultimediaItemClickType, position: Int) {
                        when (type) {
                            MultimediaItemClickType.IMG -> {
                                // The context is cast to Activity, so this adapter must be created
                                // with an Activity context; the tapped position is passed on to
                                // the browser.
                                ImageBrowseActivity.launch(
                                    (context as Activity),
                                    view,
                                    ImageBrowseActivity.splitImageUrl(article.mediaUrl),
                                    position
                                )
                            }
                            MultimediaItemClickType.VIDEO -> {
                                ARouterUtil.navigation(
                                    context, "/discovery/PlayerActivity", "ugc_video_url", article.mediaUrl
                                )
                            }
                            else -> {}
                        }
                    }
                })
            holder.setOnClickListener(R.id.clFlow) {
                if (!isEmptyContent)
                    ARouterUtil.navigation(
                        context, "/discovery/PostDetailActivity", "post_id", article.articleId
                    )
            }

            // A tap on the avatar replays a click on the user name, so both go through the one
            // user-center navigation.
            holder.setOnClickListener(R.id.tvUserAvatar) {
                if (!isEmptyContent)
                    holder.getView<View>(R.id.tvUserName).performClick()
            }

            holder.setOnClickListener(R.id.tvUserName) {
                if (!isEmptyContent)
                    ARouterUtil.navigation(
                        context, "/discovery/UgcUserCenterActivity", "ugc_user_id", article.userId
                    )
            }
            // This opens a text-and-picture dialog and posts the content and images as a comment
            // on the shown article; the context must be a FragmentActivity for the fragment
            // manager cast.
            holder.setOnClickListener(R.id.ivComment) {
                if (!isEmptyContent)
                    PublishDialogLauncher.tryLaunch(
                        context,
                        (context as FragmentActivity).supportFragmentManager,
                        ugcVm,
                        lifecycleOwner,
                        PublishContentType.TextPicture, 1, "我来说几句"
                    ) { dialog, title, content, images, videoUrl, videoInfo ->
                        mapOf("content" to content, "image" to images).let { bodyMap ->
                            ugcVm.addPostComment(article.articleId, BodyBuilder.build(bodyMap))
                                .observe(lifecycleOwner, Observer {
                                    // On success the dialog closes; on failure its publish button
                                    // is enabled again so the user can retry; any other state
                                    // leaves the dialog as it is.
                                    when (it.state) {
                                        ResourceState.Success -> {
                                            dialog.dismiss()
                                        }
                                        ResourceState.Failure -> {
                                            dialog.enablePublishButton()
                                        }
                                    }
                                })
                        }
                    }
            }

        }
        isEmptyContent = articles.isNullOrEmpty()
        // With no articles this passes hasTitle false and show false, so every article view is
        // hidden and only the empty block shows; with a titled article everything is shown.
        showContent(holder, hasTitle, !isEmptyContent)

        // The "into topic" button and the whole card (below) open the same topic index with
        // jumpId.
        holder.setOnClickListener(R.id.tvIntoTopic) {
            ARouterUtil.navigation(
                context,
                "/discovery/TopicIndexActivity",
                "topic_id", t.jumpId
            )
        }
        holder.itemView.setOnClickListener {
            ARouterUtil.navigation(
                context,
                "/discovery/TopicIndexActivity",
                "topic_id", t.jumpId
            )
        }
        // The join dialog allows text, pictures or a video and publishes a new article linked back
        // to this topic through sourceId, sourceTitle and sourceType.
        holder.setOnClickListener(R.id.tvJoinBtn) {
            PublishDialogLauncher.tryLaunch(
                context,
                (context as FragmentActivity).supportFragmentManager,
                ugcVm,
                lifecycleOwner,
                PublishContentType.TextPictureVideo, 9, "我来说几句"
            ) { dialog, title, content, images, videoUrl, videoInfo ->
                // 若视频为空则取图片 反之取视频
                val mediaType: Int
                // A video wins over pictures: with an empty videoUrl, mediaType is 1 and mediaUrl
                // is the images value; otherwise mediaType is 2 and mediaUrl is the video URL. The
                // images are still sent as "image" in both cases, and the video size fields are
                // null when there is no videoInfo.
                val mediaUrl = if (TextUtils.isEmpty(videoUrl)) {
                    mediaType = 1
                    images
                } else {
                    mediaType = 2
                    videoUrl
                }
                mutableMapOf(
                    "sourceId" to t.jumpId,
                    "sourceTitle" to t.title,
                    "sourceType" to t.infoType,
                    "content" to content,
                    "image" to images,
                    "mediaUrl" to mediaUrl,
                    "mediaType" to mediaType,
                    "videoHeight" to videoInfo?.height,
                    "videoWidth" to videoInfo?.width
                ).let { bodyMap ->
                    ugcVm.addArticle(BodyBuilder.build(bodyMap))
                        .observe(lifecycleOwner, Observer {
                            when (it.state) {
                                ResourceState.Success -> {
                                    dialog.dismiss()
                                    // Whatever type it.data has, it is turned into an Article by a
                                    // round trip through JSON.
                                    val article = gson.fromJson(
                                        gson.toJson(it.data), Article::class.java
                                    )
                                    // 只有带媒体的帖子才加入列表
                                    if (!article.mediaUrl.isNullOrEmpty()) {
                                        // The list is created on demand so the first article can
                                        // be added to a topic that had none.
                                        if (t.articles == null) {
                                            t.articles = ArrayList()
                                        }
                                        // Putting the article at index 0 makes it the one convert
                                        // shows on the next bind; the position passed on is the
                                        // one captured when this row was bound.
                                        t.articles!!.add(0, article)
                                        notifyListener.invoke(t,position)

                                    }
                                }
                                ResourceState.Failure -> {
                                    dialog.enablePublishButton()
                                }
                            }
                        })
                }
            }
        }
        // A click listener, even an empty one, makes the empty block take its own taps, so they do
        // not reach the itemView listener that opens the topic.
        holder.setOnClickListener(R.id.clEmpty) {}
    }

    /**
     * Shows or hides the article views together; the title follows hasTitle on its own, and the
     * empty block is not touched here because convert sets it directly.
     */
    private fun showContent(holder: ViewHolder, hasTitle: Boolean, show: Boolean) {
        holder.setVisible(R.id.multiMediaList, show)
        holder.setVisible(R.id.tvTitle, hasTitle)
        holder.setVisible(R.id.tvContent, show)
        holder.setVisible(R.id.tvUserAvatar, show)
        holder.setVisible(R.id.tvUserName, show)
        holder.setVisible(R.id.tvOnlookersNum, show)
        holder.setVisible(R.id.viewLike, show)
        holder.setVisible(R.id.tvCommentNum, show)
        holder.setVisible(R.id.ivComment, show)
    }
}
