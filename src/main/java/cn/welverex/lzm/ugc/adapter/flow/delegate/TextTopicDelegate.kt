/*
 * Renders a text-topic entry of the feed. It shows the topic cover, "#title", view and post
 * counts, and a horizontal list of the topic's articles, or an empty placeholder when there are
 * none. Tapping the item or "into topic" opens `TopicIndexActivity` by route. The join button
 * opens the publish dialog and posts the content with `UgcVm.addArticle`. On success it appends
 * the returned article to `flow.articles` and calls `notifyListener` so the owner can rebind that
 * position. The join path casts `context` to `FragmentActivity`, so the delegate must be built
 * with one.
 */
package cn.welverex.lzm.ugc.adapter.flow.delegate

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.TopicCommentTxtAdapter
import cn.welverex.lzm.ugc.dto.Article
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.util.UgcStringUtil

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 文字话题
 */
class TextTopicDelegate(val context: Context,
                        var ugcVm: UgcVm,
                        var lifecycleOwner: LifecycleOwner,
                        private val notifyListener: (flow: Flow, position: Int) -> Unit) : ItemViewDelegate<Flow> {

    override fun getItemViewLayoutId(): Int = R.layout.ugc_item_text_topic
    override fun convert(holder: ViewHolder, flow: Flow, position: Int) {

        // 文字帖子
        var showEmptyLy = true
        // `showEmptyLy` starts true and is cleared only when articles exist; it is read at the end
        // to toggle the `clEmpty` placeholder.
        holder.getView<RecyclerView>(R.id.rcvTopicComment).apply {
            if (!flow.articles.isNullOrEmpty()) {
                visibility = View.VISIBLE
                showEmptyLy = false
                // The check keeps recycled holders from stacking one more decoration on every
                // bind.
                if (itemDecorationCount == 0) {
                    addItemDecoration(TopicCommentTxtAdapter.ItemDecoration())
                }
                // A fresh adapter is built on every bind from the current list, so articles
                // appended after publishing show once the item is rebound.
                adapter = TopicCommentTxtAdapter(
                        this@TextTopicDelegate.context,
                        flow.articles,
                        ugcVm,
                        lifecycleOwner
                )
                layoutManager = LinearLayoutManager(this@TextTopicDelegate.context)
                // Setting `changeDuration` to 0 turns off the change cross-fade; `?.` skips this
                // when no animator is set.
                itemAnimator?.changeDuration = 0L
                (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
            } else {
                // A null or empty list hides the strip and leaves `showEmptyLy` true.
                visibility = View.GONE
            }

        }
        // 话题图片
        holder.getView<ImageView>(R.id.ivTopic).apply {
            // As in the news delegate, `context` here is the `ImageView`'s own. No placeholder or
            // error drawable is set.
            val loader: ImageLoader = Coil.imageLoader(context)
            loader.enqueue(ImageRequest.Builder(context).data(flow.coverImg).target(this).build())
        }
        // 话题名称
        holder.setText(R.id.tvTopicName, "#${flow.title}")
        // 话题信息
        holder.setText(R.id.tvTopicInfo,
                "${UgcStringUtil.getVisitString(flow.viewNum, suffix = "人围观")} ${UgcStringUtil.getVisitString(flow.articleNum, suffix = "帖子")}")
        // 进入话题
        (View.OnClickListener {
            // One listener instance serves both the "into topic" text and the whole item view.
            ARouterUtil.navigation(
                    context,
                    "/discovery/TopicIndexActivity",
                    "topic_id", flow.jumpId
            )
        }).let {
            holder.setOnClickListener(R.id.tvIntoTopic, it)
            holder.itemView.setOnClickListener(it)
        }
        // 加入话题
        holder.setOnClickListener(R.id.tvJoinBtn) {
            // Launches a text publish dialog with hint "我来说几句". A `context` that is not a
            // `FragmentActivity` throws `ClassCastException` here.
            PublishDialogLauncher.tryLaunch(
                    context,
                    (context as FragmentActivity).supportFragmentManager,
                    ugcVm,
                    lifecycleOwner,
                    PublishContentType.Text,
                    1,
                    "我来说几句"
            ) { dialog, _, content, imagePaths, videoPath, _ ->
                val (imgList, mediaUrl, mediaType) = if (TextUtils.isEmpty(videoPath)) {
                    // With no video, `mediaUrl` repeats the image paths and `mediaType` is 1. For
                    // example, `videoPath` "" gives (imgs, imgs, 1), while a video path gives
                    // (imgs, path, 2).
                    Triple(imagePaths, imagePaths, 1)
                } else {
                    Triple(imagePaths, videoPath, 2)
                }

                // The source fields describe the topic flow that the new post belongs to.
                val params = BodyBuilder.build(mutableMapOf<String, Any?>(
                        "sourceId" to flow.jumpId,// 帖子来源Id，如：话题Id，或个人Id
                        "sourceTitle" to flow.title,//帖子来源标题，如：话题标题，或个人昵称
                        "sourceType" to flow.infoType,//帖子来源类型，如：话题类型，个人类型
                        //--- 帖子内容
                        "content" to content,// 帖子文本内容
                        "image" to imgList,// 帖子图片URL地址
                        "mediaUrl" to mediaUrl,// 视频URL地址
                        "mediaType" to mediaType// 媒体类型，1：图片，2：视频
                ))

                // Each publish attaches a new observer bound to `lifecycleOwner`, so results stop
                // arriving once that owner is destroyed.
                ugcVm.addArticle(params).observe(
                        lifecycleOwner,
                        Observer { resource ->
                            when (resource.state) {
                                ResourceState.Success -> {
                                    dialog.dismiss()
                                    // The payload is serialized to JSON and parsed back to convert
                                    // it into an `Article`, whatever its runtime type.
                                    val article = gson.fromJson(gson.toJson(resource.data), Article::class.java)
                                    // The list is created on first use so the first post of an
                                    // empty topic can be stored.
                                    if (flow.articles == null) {
                                        flow.articles = mutableListOf()
                                    }
                                    flow.articles!!.add(article)
                                    // This uses the `position` captured at bind time.
                                    notifyListener(flow, position)
                                }
                                ResourceState.Failure -> {
                                    // On failure the dialog stays open and its button is
                                    // re-enabled so the user can retry; other states are ignored.
                                    dialog.enablePublishButton()
                                }
                                else -> {
                                }
                            }
                        }
                )
            }
        }
        // 空布局，占位，避免点击事件穿透
        holder.setOnClickListener(R.id.clEmpty) {}
        // The no-op click listener set just above lets the visible placeholder take taps so they
        // don't reach the item view's listener.
        holder.setVisible(R.id.clEmpty, showEmptyLy)

    }

    override fun isForViewType(item: Flow?, position: Int): Boolean = item!!.infoType == Flow.TYPE_TEXT_TOPIC
}
