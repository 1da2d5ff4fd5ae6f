/*
 * Shows a like count with a heart icon and toggles the like state when tapped. A bind overload
 * stores one entity type (article, flow, feed, discovery, comment or reply) along with the view
 * model, lifecycle owner, operation type and optional callback. Each overload then sets the icon
 * and text from that entity's flag and count. On click, request() flips the state in place on
 * every non-null entity and redraws at once. It then sends a like or cancel-like call through
 * UgcVm for each bound entity. LikeResult is notified only when the returned resource reaches the
 * Success state.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.data.dto.CommentEntity
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.data.dto.FeedInfoEntity
import cn.welverex.lzm.ugc.data.dto.ReplyEntity
import cn.welverex.lzm.ugc.dialog.LikeAnimatorDialog
import cn.welverex.lzm.ugc.dialog.likeAnimatorDialogInstance
import cn.welverex.lzm.ugc.dto.Article
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.UgcStringUtil

/**
 * 点赞
 */
class LikeView(context: Context, attr: AttributeSet) : AppCompatTextView(context, attr) {
    /**
     * Each bind overload sets only its own entity field and never clears the others. An entity
     * left by an earlier bind on this view stays set, and request() updates and sends it too.
     */
    private var feedInfoEntity: FeedInfoEntity? = null
    private var replyEntity: ReplyEntity? = null
    private var flowBean: Flow? = null
    private var articleBean: Article? = null
    /**
     * -1 means no article id. The feed request is skipped when it is -1, and the flow request
     * falls back to the flow's jumpId.
     */
    private var articleId: Int = -1
    /**
     * Used only by the reply request, as the parent comment id. Only the reply bind sets it.
     */
    private var commentId: Int = -1
    /**
     * Current like state. It picks both the icon (likeMode/unLikeMode) and the text color in
     * setLikeNum.
     */
    private var like = false
    private var ugcVm: UgcVm? = null
    private var owner: LifecycleOwner? = null
    private var commentEntity: CommentEntity? = null
    private var discoveryEntity: DiscoveryEntity? = null
    private val likeAnimatorDialog: LikeAnimatorDialog by lazy {
        likeAnimatorDialogInstance(context, this)
    }
    /**
     * Stays -1 until a bind runs, so request() ignores clicks on an unbound view.
     */
    private var likeType = -1
    /**
     * Invoked from the request observers after a Success result. It may be null, in which case
     * success is silent.
     */
    private var likeResult: LikeResult? = null

    init {

        // getDimension returns pixels, so the 12f fallback is 12 px, not sp. The value is applied
        // with COMPLEX_UNIT_PX below to avoid scaling it a second time.
        val array = context.obtainStyledAttributes(attr, R.styleable.LikeView, 0, 0)
        val textSize = array.getDimension(R.styleable.LikeView_textSize, 12f)
        array.recycle()

        setTextColor(ContextCompat.getColor(context, R.color.c6))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        gravity = Gravity.CENTER
        compoundDrawablePadding = dp2px(context, 4)

        // Every tap toggles the state. There is no guard against repeated taps while a request is
        // in flight.
        setOnClickListener {
            request()
        }

    }

    /**
     * 评论
     * @param likeType 操作类型
     * @param articleId 文章id
     * @param feedInfoEntity 评论
     */
    fun bind(
        feedInfoEntity: FeedInfoEntity,
        articleId: Int,
        likeType: Int,
        ugcVm: UgcVm,
        owner: LifecycleOwner,
        likeResult: LikeResult? = null
    ) {
        this.feedInfoEntity = feedInfoEntity
        this.articleId = articleId
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = owner
        this.likeResult = likeResult

        // like must be assigned before setLikeNum, because setLikeNum picks the text color from
        // it.
        like = feedInfoEntity.liked != 0
        setLikeNum(feedInfoEntity.likeNum)
        setLikeMode()
    }

    /**
     * @param likeType 操作类型
     * @param articleId 文章id
     * @param commentEntity 评论
     */
    fun bind(
        commentEntity: CommentEntity,
        articleId: Int,
        likeType: Int,
        ugcVm: UgcVm,
        owner: LifecycleOwner,
        likeResult: LikeResult? = null
    ) {
        this.commentEntity = commentEntity
        this.articleId = articleId
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = owner
        this.likeResult = likeResult

        // The comment entity's flag is isLiked. Any nonzero value counts as liked.
        like = commentEntity.isLiked != 0
        setLikeNum(commentEntity.likeNum)
        setLikeMode()
    }

    /**
     * @param articleId 文章id
     * @param commentId 评论id
     * @param replyEntity 回复
     */
    fun bind(
        replyEntity: ReplyEntity,
        articleId: Int,
        commentId: Int,
        likeType: Int,
        ugcVm: UgcVm,
        owner: LifecycleOwner
    ) {
        this.replyEntity = replyEntity
        this.articleId = articleId
        this.commentId = commentId
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = owner

        // This overload takes no likeResult, so the callback keeps whatever an earlier bind set,
        // or null on a fresh view.
        like = replyEntity.isLiked != 0
        setLikeNum(replyEntity.likeNum)
        setLikeMode()
    }

    /**
     * @param discoveryEntity 动态
     * @param likeType 操作类型
     */
    fun bind(
        discoveryEntity: DiscoveryEntity,
        likeType: Int,
        ugcVm: UgcVm,
        owner: LifecycleOwner,
        likeResult: LikeResult? = null
    ) {
        this.discoveryEntity = discoveryEntity
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = owner
        this.likeResult = likeResult

        // Discovery entities use isLike. The id sent to the server is derived later, in
        // requestDiscoveryEntity.
        like = discoveryEntity.isLike != 0
        setLikeNum(discoveryEntity.likeNum)
        setLikeMode()
    }

    /**
     * @param likeType 操作类型
     */
    fun bind(
        flow: Flow,
        articleId: Int = -1,
        likeType: Int,
        ugcVm: UgcVm,
        lifecycleOwner: LifecycleOwner,
        likeResult: LikeResult? = null
    ) {
        this.flowBean = flow
        // With the default -1, requestFlow sends the flow's jumpId instead.
        this.articleId = articleId
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = lifecycleOwner
        this.likeResult = likeResult

        like = flow.isLike != 0
        setLikeNum(flow.likeNum)
        setLikeMode()
    }

    /**
     * @param likeType 操作类型
     */
    fun bind(
        article: Article,
        likeType: Int,
        ugcVm: UgcVm,
        owner: LifecycleOwner,
        likeResult: LikeResult? = null
    ) {
        // The article request uses the article's own articleId, not the articleId field.
        this.articleBean = article
        this.likeType = likeType
        this.ugcVm = ugcVm
        this.owner = owner
        this.likeResult = likeResult

        like = article.isLike != 0
        setLikeNum(article.likeNum)
        setLikeMode()
    }

    /**
     * 外部设置点赞结果
     *
     * @param like 点赞结果
     * @param likeNum 点赞数
     */
    fun setLikeMode(like: Boolean, likeNum: Int) {
        // Syncs the display from outside, for example after the state changed elsewhere. Bound
        // entities are not modified and no request is sent.
        this.like = like

        setLikeNum(likeNum)
        setLikeMode()
    }

    private fun setLikeMode() {
        if (like) {
            likeMode()
        } else {
            unLikeMode()
        }
    }

    private fun likeMode() {
        setLeftDrawable(R.drawable.connector_icon_svg_like_active.toDrawable(context, R.color.c1))
    }

    private fun unLikeMode() {
        setLeftDrawable(R.drawable.connector_icon_svg_like_inactive.toDrawable(context, R.color.c6))
    }

    private fun setLeftDrawable(likeDrawable: Drawable?) {
        if (likeDrawable == null) {
            return
        }
        // Posted so the drawable is sized after layout, when height is known. With height 45, dt =
        // 45 / 3 * 2 = 30 (integer division). With height 0 the drawable gets zero-size bounds.
        post {
            try {
                val dt = height / 3 * 2
                likeDrawable.setBounds(Rect(0, 0, dt, dt))

                // setCompoundDrawables draws with the bounds set above rather than the drawable's
                // intrinsic size, so the icon scales with the view height.
                setCompoundDrawables(likeDrawable, null, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置点赞数
     */
    private fun setLikeNum(num: Int) {
        // The raw count is formatted by UgcStringUtil.getVisitString before display.
        text = UgcStringUtil.getVisitString(num)
        setTextColor(
            if (like)
                ContextCompat.getColor(context, R.color.c1)
            else
                ContextCompat.getColor(context, R.color.c6)
        )
    }

    /**
     * 点赞
     */
    private fun request() {

        // Target state: the opposite of what is shown now.
        val toLike = !like

        // Checked before any entity is touched, so an unbound view changes nothing.
        if (likeType < 0) {
            return
        }

        // 取最后一个已绑定对象的点赞数
        var num = 0
        // The change is applied optimistically before any server reply. num ends up as the count
        // of the last non-null entity in the order article, flow, feed, discovery, comment, reply.
        // Example: a flow at 5 and a reply at 2 both set → num = 3, from the reply.
        if (toLike) {
            articleBean?.apply {
                this.isLike = 1
                this.likeNum++

                num = this.likeNum
            }

            flowBean?.apply {
                this.isLike = 1
                this.likeNum++

                num = this.likeNum
            }

            feedInfoEntity?.apply {
                this.liked = 1
                this.likeNum++

                num = this.likeNum
            }

            discoveryEntity?.apply {
                this.isLike = 1
                this.likeNum++

                num = this.likeNum
            }

            commentEntity?.apply {
                this.isLiked = 1
                this.likeNum++

                num = this.likeNum
            }

            replyEntity?.apply {
                this.isLiked = 1
                this.likeNum++

                num = this.likeNum
            }
        } else {
            // Unliking decrements each count without a lower bound. A count of 0 becomes -1.
            articleBean?.apply {
                this.isLike = 0
                this.likeNum--

                num = this.likeNum
            }

            flowBean?.apply {
                this.isLike = 0
                this.likeNum--

                num = this.likeNum
            }

            feedInfoEntity?.apply {
                this.liked = 0
                this.likeNum--
                num = this.likeNum
            }

            discoveryEntity?.apply {
                this.isLike = 0
                this.likeNum--
                num = this.likeNum
            }

            commentEntity?.apply {
                this.isLiked = 0
                this.likeNum--
                num = this.likeNum
            }

            replyEntity?.apply {
                this.isLiked = 0
                this.likeNum--
                num = this.likeNum
            }
        }

        // Set before setLikeNum so the text color matches the new state.
        like = toLike

        setLikeNum(num)
        setLikeMode()

        // Each request method returns early when its entity or the owner is null. Only entities
        // that are actually set produce network calls.
        requestArticle(toLike)

        requestFlow(toLike)

        requestDiscoveryEntity(toLike)

        requestCommentEntity(toLike)

        requestReplyEntity(toLike)

        requestFeedInfoEntity(toLike)
    }

    /**
     * 点赞/取消点赞，成功后回调结果
     */
    private fun requestFeedInfoEntity(toLike: Boolean) {
        // The feed path needs an article id. If it is still -1, no call is made, although the
        // local state has already changed.
        if (articleId == -1) {
            return
        }

        val feed = feedInfoEntity ?: return
        val owner = owner ?: return

        if (toLike) {
            // Observed with the stored owner, so delivery follows that lifecycle. feed.likeNum is
            // read when Success arrives and already holds the optimistic value.
            ugcVm?.ugcLike(articleId, likeType = likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, feed.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(articleId, likeType = likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, feed.likeNum)
                        }
                    })
        }
    }

    /**
     * 评论点赞/取消点赞，成功后回调结果
     */
    private fun requestCommentEntity(toLike: Boolean) {

        val comment = commentEntity ?: return
        val owner = owner ?: return

        if (toLike) {
            // For a comment like the reply id is passed as 0, and the comment's own commentId
            // identifies the target.
            ugcVm?.ugcLike(articleId, comment.commentId, 0, likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, comment.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(articleId, comment.commentId, 0, likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, comment.likeNum)
                        }
                    })
        }
    }

    private fun requestReplyEntity(toLike: Boolean) {
        val reply = replyEntity ?: return
        val owner = owner ?: return

        if (toLike) {
            // Reply likes send the article id, the parent commentId stored by the reply bind, and
            // the reply's replyId.
            ugcVm?.ugcLike(articleId, commentId, reply.replyId, likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, reply.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(articleId, commentId, reply.replyId, likeType)
                ?.observe(
                    owner,
                    Observer { result ->
                        if (result.state == ResourceState.Success) {
                            likeResult?.result(toLike, reply.likeNum)
                        }
                    })
        }
    }

    private fun requestDiscoveryEntity(toLike: Boolean) {
        val discoveryEntity = discoveryEntity ?: return
        val owner = owner ?: return

        // The id depends on type. For type 0 the id is used unless it is 0, in which case
        // discoveryId is used. For other types the id is used unless it is 0, in which case actId
        // is used. Example: type 0, id 0, discoveryId 57 → 57.
        val id = if (discoveryEntity.type == 0) {
            if (discoveryEntity.id == 0) discoveryEntity.discoveryId else discoveryEntity.id
        } else {
            if (discoveryEntity.id != 0) discoveryEntity.id else discoveryEntity.actId
        }

        if (toLike) {
            ugcVm?.ugcLike(id, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, discoveryEntity.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(id, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, discoveryEntity.likeNum)
                        }
                    })
        }
    }

    private fun requestFlow(toLike: Boolean) {
        val flow = flowBean ?: return
        val owner = owner ?: return

        // Example: flow bound with the default articleId → the flow's jumpId is sent. Otherwise
        // the bound articleId is sent.
        val id = if (articleId == -1) flow.jumpId else articleId

        if (toLike) {
            ugcVm?.ugcLike(id, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, flow.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(id, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, flow.likeNum)
                        }
                    })
        }
    }

    private fun requestArticle(toLike: Boolean) {
        val articleBean = articleBean ?: return
        val owner = owner ?: return

        if (toLike) {
            // Only the article id and likeType are sent. The comment and reply ids take the view
            // model's defaults.
            ugcVm?.ugcLike(articleBean.articleId, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, articleBean.likeNum)
                        }
                    })
        } else {
            ugcVm?.ugcCancelLike(articleBean.articleId, likeType = likeType)
                ?.observe(
                    owner,
                    Observer {
                        if (it.state == ResourceState.Success) {
                            likeResult?.result(toLike, articleBean.likeNum)
                        }
                    })
        }
    }

}
