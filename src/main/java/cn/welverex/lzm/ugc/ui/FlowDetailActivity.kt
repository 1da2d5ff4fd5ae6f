/*
 * Shows one post: its images or video, text, publisher, like state, the source it belongs to in
 * the top bar, and a sortable, paged comment list. setup wires the views and adapters and then
 * calls fetchData. fetchData loads the post from UgcVm, fills every section, stores it in flow,
 * and only then loads the first comment page, because loadCommentList does nothing while flow is
 * null. The sort buttons, comment publishing, reply updates and pull-to-refresh all restart
 * comments from page 1, while the load-more callback continues from pageNum. The image pager first
 * takes its height from a size hint in the first image URL, then blends between per-page heights
 * while swiping. The video player is created for the first video post and then follows the
 * activity's resume, pause, back and destroy events.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.Comment1LevelAdapter
import cn.welverex.lzm.ugc.adapter.CoverImageAdapter
import cn.welverex.lzm.ugc.data.dto.CommentEntity
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.LikeUser
import cn.welverex.lzm.ugc.ui.dialog.CommentDialog
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.UgcVideoController

import com.dueeeke.videoplayer.player.AndroidMediaPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper

import kotlinx.android.synthetic.main.activity_flow_detail.*

@Route(path = "/discovery/PostDetailActivity")
class FlowDetailActivity : BaseActivity(), ViewPager.OnPageChangeListener, CommentDialog.ReplyUpdateListener {

    // Post id from the "post_id" extra, 0 when absent. It is used for the detail, comment, like
    // and comment-posting requests.
    private var articleId = 0
    // When true, the first successful comment refresh calls setExpanded(false) on nsvComments
    // once, and the flag is then cleared so later refreshes keep the scroll position.
    private var scrollToComment = false
    private lateinit var ugcVm: UgcVm
    private lateinit var topBar: QMUITopBarWrapper
    private lateinit var coverAdapter: CoverImageAdapter
    private lateinit var ivTopicValue: QMUITopBarNewImageValue
    private lateinit var tvTitle: TextView
    private lateinit var subTitle: TextView
    private var topicId = 0
    // Latest loaded post. It stays null until fetchData succeeds, and until then loadCommentList,
    // initPagerHeight and the avatar and topic clicks do nothing.
    private var flow: Flow? = null
    // Inflated from vsPlayer on the first video post and null before that, so the lifecycle
    // overrides skip it for image and text posts.
    private var player: VideoView<AndroidMediaPlayer>? = null
    private val pageSize = 10
    // 1-based number of the next comment page to request. It is reset to 1 on every refresh and
    // advanced after each successful load.
    private var pageNum = 1
    private var orderBy = ORDER_BY_TIME_DESC
    // The same list instance is given to Comment1LevelAdapter, so it is changed in place and the
    // change is announced through emptyWrapper.
    private val commentList = ArrayList<CommentEntity>()
    private lateinit var mComment1LevelAdapter: Comment1LevelAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>
    private lateinit var emptyWrapper: EmptyWrapper<*>
    // From the "auto_expand" extra, and passed to tvContent.expandText before the post text is
    // set.
    private var autoExpand = false

    // Built once, on first use, from the stored user info, and null when there is none; then like
    // results update only the counts and like views. It is internal so LikeResultListener can read
    // it.
    internal val currentLikeUser by lazy {
        SpAccessor.getUserInfo()?.let {
            LikeUser(it.getAvatar(), it.nickname, it.phone.toLong())
        }
    }

    // A single listener is bound to both viewLike and viewCommentLike, so a like from either one
    // updates both views, the count text and the avatar row.
    private val likeResult = LikeResultListener(this)

    // The order matters. The top bar is built first, and the intent extras are read before
    // Comment1LevelAdapter is created because it receives articleId and orderBy as values at
    // construction. The method ends by calling fetchData.
    override fun setup() {
        setContentView(R.layout.activity_flow_detail)
        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)
        setTitleBar()
        intent?.run {
            articleId = getIntExtra("post_id", 0)
            scrollToComment = getBooleanExtra("ugc_scroll_to_comments", false)
            autoExpand = getBooleanExtra("auto_expand", false)
        }
        vpCovers.run {
            coverAdapter = CoverImageAdapter(this@run, this@FlowDetailActivity)
            adapter = coverAdapter
            // ViewPager keeps up to 8 pages alive on each side of the current one, so cover pages
            // within that range are not recreated when the user swipes back.
            offscreenPageLimit = 8
            addOnPageChangeListener(this@FlowDetailActivity)
        }
        // Pull-to-refresh reruns fetchData, which reloads the post and then the first comment
        // page. The layout's own load-more is turned off because LoadMoreAdapter pages the
        // comments instead.
        srlRoot.run {
            setRefreshHeader(LzmRefreshHeader(this@FlowDetailActivity))
            setRefreshFooter(ClassicsFooter(this@FlowDetailActivity))
            setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
            setOnRefreshListener {
                fetchData()
            }
            setEnableLoadMore(false)
        }

        ivPublisherAvatar.setOnClickListener {
            flow?.let {
                ARouterUtil.navigation(this@FlowDetailActivity,
                        "/discovery/UgcUserCenterActivity", "ugc_user_id", it.userId)
            }
        }

        // Tapping the comment count calls the same setExpanded(false) that the scrollToComment
        // flag triggers after loading.
        fl_comment_num.setOnClickListener {
            nsvComments.setExpanded(false)
        }

        rcvPost.layoutManager = LinearLayoutManager(this)
        // Adapters nest as Comment1LevelAdapter inside LoadMoreAdapter inside EmptyWrapper, and
        // rcvPost is given the outermost one. Reaching the end of the list calls
        // loadCommentList(false) to fetch the next page.
        mComment1LevelAdapter = Comment1LevelAdapter(this, this, commentList, orderBy, articleId, ugcVm, this)
        loadMoreAdapter = LoadMoreAdapter(mComment1LevelAdapter) { loadCommentList(false) }
        emptyWrapper = EmptyWrapper<CommentEntity>(loadMoreAdapter)
        // Item positions reported by LoadMoreAdapter are re-notified on emptyWrapper, since the
        // wrapper is what the RecyclerView observes.
        loadMoreAdapter.notifyListener = { index -> emptyWrapper.notifyItemChanged(index) }
        mComment1LevelAdapter.setWrapper(emptyWrapper)
        emptyWrapper.setEmptyView(
                LayoutInflater.from(this).inflate(R.layout.ugc_comment_empty, rcvPost, false)
        )

        // A zero change duration makes item-changed updates apply immediately instead of
        // cross-fading.
        rcvPost.itemAnimator?.changeDuration = 0
        rcvPost.adapter = emptyWrapper

        // This only acts when the order really changes. It swaps the bold style and colors between
        // the two tabs and reloads from page 1. Before the post has loaded, the reload returns
        // early, but the new order is used by the first load.
        tvSortHot.setOnClickListener {
            if (orderBy != ORDER_BY_LIKE_DESC) {
                orderBy = ORDER_BY_LIKE_DESC
                tvSortHot.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvSortTime.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvSortHot.setTextColor(resources.getColor(R.color.c1))
                tvSortTime.setTextColor(resources.getColor(R.color.c4))
                loadCommentList(true)
            }
        }
        tvSortTime.setOnClickListener {
            if (orderBy != ORDER_BY_TIME_DESC) {
                orderBy = ORDER_BY_TIME_DESC
                tvSortHot.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                tvSortTime.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tvSortHot.setTextColor(resources.getColor(R.color.c4))
                tvSortTime.setTextColor(resources.getColor(R.color.c1))
                loadCommentList(true)
            }
        }

        // Opens the publish dialog, or not, as PublishDialogLauncher decides. The callback sends
        // the text and image as a new comment on this post.
        edt_comment_content.setOnClickListener {
            PublishDialogLauncher.tryLaunch(this, supportFragmentManager, ugcVm, this,
                    PublishContentType.TextPicture, 1, "我来说几句") { dialog, _, content, imageUrl, _, _ ->
                val args = BodyBuilder.build(mapOf("content" to content, "image" to imageUrl))
                ugcVm.addPostComment(articleId, args).observe(this@FlowDetailActivity) { resource ->
                    when (resource.state) {
                        // On success the dialog closes, the comment count is refetched, and the
                        // list restarts from page 1 so the new comment appears in the current
                        // order.
                        ResourceState.Success -> {
                            dialog.dismiss()
                            pageNum = 1
                            loadRefreshNum()
                            loadCommentList(true)
                        }
                        // On failure the dialog stays open with its publish button re-enabled so
                        // the user can retry. Other states are ignored.
                        ResourceState.Failure -> {
                            dialog.enablePublishButton()
                        }
                    }
                }
            }
        }

        fetchData()
    }

    // Refetches the whole post detail only to update the comment count text. Failures leave the
    // old count.
    private fun loadRefreshNum() {
        ugcVm.loadArticleDetail(articleId).observe(this@FlowDetailActivity) { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    resource.data!!.run {
                        tv_comment_num.text = UgcStringUtil.getVisitString(commentNum)
                    }
                }
            }
        }
    }

    // Builds the top bar: a hidden center title, a back button that finishes the activity, and a
    // hidden right text. It then adds the source cover image and a title/subtitle block, which
    // fetchData fills in later.
    private fun setTitleBar() {
        val ctx = this
        clTopbar.run {
            val titleView = TextView(ctx).apply {
                textSize = 18f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = ""
                visibility = View.GONE
                maxWidth = getScreenWidth(ctx) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
            }
            setCenterView(titleView)

            val backButton = QMUIAlphaImageButton(ctx).apply {
                val params = RelativeLayout.LayoutParams(dp2px(ctx, 40), dp2px(ctx, 40))
                params.addRule(RelativeLayout.CENTER_VERTICAL)
                layoutParams = params
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.mipmap.navigation_back_black)
                setOnClickListener { finish() }
                dp2px(ctx, 10).let { p -> setPadding(p, p, p, p) }
            }
            addLeftView(backButton, R.id.left_back_icon)
            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            val rightText = QMUIAlphaTextView(ctx).apply {
                setTextColor(ContextCompat.getColor(ctx, R.color.c1))
                text = ""
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(ctx, 20), 0, QMUIDisplayHelper.dp2px(ctx, 15), 0)
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                }
            }
            addRightView(rightText, R.id.top_bar_right_text, rightParams)

            // If setting the bar color or the translucent status bar throws, the exception is only
            // printed and setup continues.
            try {
                setBackgroundColor(ContextCompat.getColor(ctx, R.color.c11))
                //设置透明状态栏,这样才能让 ContentView 向上
                QMUIStatusBarHelper.translucent(ctx, ContextCompat.getColor(ctx, R.color.c11))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarLightMode(ctx)
            // topBar must be assigned here because addLeftImageView and addLeftView below use this
            // lateinit property.
            this@FlowDetailActivity.topBar = QMUITopBarWrapper(backButton, titleView, rightText, this)
        }

        // Shared by the cover image and the title block. It routes by the post's source type. A
        // post source opens another post detail with topicId, the three topic types open the topic
        // index, the two activity types open the activity detail with sourceId, and news opens the
        // feed detail. Other types, or a null flow, do nothing.
        val gotoTopic = View.OnClickListener {
            flow?.let {
                when {
                    it.sourceType == Flow.TYPE_FLOW -> ARouterUtil.navigation(this@FlowDetailActivity,
                            "/discovery/PostDetailActivity", "post_id", topicId)
                    it.sourceType in listOf(Flow.TYPE_TEXT_TOPIC, Flow.TYPE_MEDIA_TOPIC, Flow.TYPE_SECOND_HAND_TOPIC) ->
                        ARouterUtil.navigation(this@FlowDetailActivity,
                                "/discovery/TopicIndexActivity", "topic_id", topicId)
                    it.sourceType in listOf(Flow.TYPE_SIGN_UP_ACT, Flow.TYPE_INTER_ACT) ->
                        ARouterUtil.navigation(this@FlowDetailActivity,
                                "/discovery/ActAttendDetailActivity", "actId", it.sourceId)
                    it.sourceType == Flow.TYPE_NEWS -> ARouterUtil.navigation(this@FlowDetailActivity,
                            "/discovery/FeedDetailActivity", "feedId", it.sourceId)
                }
            }
        }
        ivTopicValue = QMUITopBarNewImageValue(R.id.top_bar_left_icon2, R.mipmap.icon_placeholder, null,
                56, 36, 0, 10, 10,
                0, 0, ImageView.ScaleType.CENTER_CROP, gotoTopic)
        topBar.addLeftImageView(this, ivTopicValue)

        tvTitle = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTextColor(ContextCompat.getColor(this@FlowDetailActivity, R.color.c4))
            textSize = 14f
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            isEnabled = false
            text = ""
        }
        subTitle = TextView(this).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp2px(this@FlowDetailActivity, 5)
            }
            setTextColor(ContextCompat.getColor(this@FlowDetailActivity, R.color.c6))
            textSize = 11f
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            isEnabled = false
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            text = ""
        }
        val pop8dp = dp2px(this, 8)
        topBar.addLeftView(R.id.top_bar_left_linear, LinearLayout(this).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            setOnClickListener(gotoTopic)
            orientation = LinearLayout.VERTICAL
            setPadding(pop8dp, 0, pop8dp, 0)
            addView(tvTitle)
            addView(subTitle)
        })
    }

    // Loads the post and fills the screen on success. Each call registers a new observer with this
    // activity as lifecycle owner.
    private fun fetchData() {
        ugcVm.loadArticleDetail(articleId).observe(this, object : Observer<Resource<Flow>> {
            override fun onChanged(resource: Resource<Flow>) {
                when (resource.state) {
                    ResourceState.Success -> {
                        val data = resource.data!!
                        // The like bar and the main like view share articleId, the like type and
                        // likeResult, so their states stay in step.
                        viewCommentLike.bind(data, articleId, UgcVm.LIKE_TYPE_FLOW, ugcVm,
                                this@FlowDetailActivity, likeResult)
                        tv_comment_num.text = UgcStringUtil.getVisitString(data.commentNum)
                        // flow is set before the media branch because initPagerHeight reads it.
                        flow = data
                        /**媒体信息*/
                        val media = data.mediaUrl
                        // Three media cases. mediaType 1 shows the image pager, mediaType 2 shows
                        // the video player, and any other type or missing media hides the whole
                        // media area.
                        if (!media.isNullOrEmpty()) {// 有媒体
                            when (data.mediaType) {
                                1 -> {// 图片

                                    vpCovers.visibility = View.VISIBLE
                                    player?.visibility = View.GONE
                                    clMedia.visibility = View.VISIBLE

                                    // mediaUrl holds a comma-separated list of image URLs. The
                                    // "1/N" counter is shown only when there is more than one
                                    // image, and the pager is reset to the first page.
                                    val images = media.split(",")
                                    /**展示封面*/
                                    coverAdapter.updateDataSet(images)
                                    /**封面数量*/
                                    if (images.size > 1) {
                                        vpCovers.currentItem = 0
                                        tvImgNum.visibility = View.VISIBLE
                                        tvImgNum.text = "1/${images.size}"
                                    }
                                    initPagerHeight()
                                }
                                2 -> { // 视频

                                    vpCovers.visibility = View.GONE
                                    clMedia.visibility = View.VISIBLE
                                    // A ViewStub can be inflated only once, so the player is
                                    // looked up on the first video and reused on later refreshes.
                                    if (player == null) { // 视频view初始化
                                        val inflateView = vsPlayer.inflate()
                                        player = inflateView.findViewById(R.id.player)
                                    }
                                    player?.run {
                                        layoutParams = (layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
                                            width = QMUIDisplayHelper.getScreenWidth(this@FlowDetailActivity)
                                            // Landscape videos use the screen width with matching
                                            // height. For example, a 1080 px screen and a
                                            // 1920x1080 video give 1080*1080/1920 = 607 px with
                                            // integer division. Portrait and square sizes,
                                            // including 0x0, use a fixed 400dp height, so the
                                            // division only runs when videoWidth exceeds
                                            // videoHeight.
                                            if (data.videoWidth > data.videoHeight) {
                                                height = width * data.videoHeight / data.videoWidth
                                            } else {
                                                height = QMUIDisplayHelper.dpToPx(400)
                                            }
                                        }
                                        visibility = View.VISIBLE
                                        // The URL and a fresh controller are set on every load,
                                        // and playback starts at once.
                                        setUrl(data.mediaUrl)
                                        setVideoController(UgcVideoController(this@FlowDetailActivity).apply {
                                            addDefaultControlComponent()
                                        })
                                        start()
                                    }
                                }
                                else -> {
                                    vpCovers.visibility = View.GONE
                                    player?.visibility = View.GONE
                                    clMedia.visibility = View.GONE
                                }
                            }
                        } else {// 没有媒体
                            vpCovers.visibility = View.GONE
                            player?.visibility = View.GONE
                            clMedia.visibility = View.GONE
                        }

                        viewLike.bind(data, articleId, UgcVm.LIKE_TYPE_FLOW, ugcVm,
                                this@FlowDetailActivity, likeResult)
                        // topicId keeps the source id used by gotoTopic for post and topic
                        // navigation.
                        topicId = data.sourceId
                        tvPostTitle.run {
                            visibility = if (data.title.isNullOrEmpty()) View.GONE else View.VISIBLE
                            text = data.title
                        }
                        tvContent.run {
                            expandText(autoExpand)
                            setText(data.content)
                        }
                        // 发帖人信息
                        /**发帖人头像*/
                        ivPublisherAvatar.loadHeadImg(data.avatar)
                        /**发帖人昵称*/
                        tvPublisherName.text = data.nickname
                        /**发帖时间*/
                        tvPublishTime.text = TimeUtil.getTimeFormat(data.publishTime)
                        /**点赞头像*/
                        likeAvatarsView.showAvatars(data.likeUsers)



                        /**点赞人数*/
                        tvLikeUserNum.text = UgcStringUtil.getVisitString(data.likeNum,
                                "", "人觉得很赞！")

                        // Loads the source cover into the top-bar image with rounded corners of
                        // radius 4.
                        topBar.resetImageViewRound(ivTopicValue.viewId, data.sourceCoverImg ?: "", 4)

                        // Topic sources get a leading "#". Other sources show their title as is.
                        tvTitle.text = if (data.sourceType in listOf(Flow.TYPE_TEXT_TOPIC, Flow.TYPE_MEDIA_TOPIC, Flow.TYPE_SECOND_HAND_TOPIC)) {
                            "#${data.sourceTitle}"
                        } else {
                            data.sourceTitle
                        }

                        val comment = UgcStringUtil.getVisitString(data.sourceCommentNum, "", "人表态")
                        val look = UgcStringUtil.getVisitString(data.sourceViewNum, "", "人围观")
                        // When both counts are non-empty they are joined with a middle dot.
                        // Otherwise whichever one is non-empty is shown, or nothing.
                        val merge = when {
                            comment.isNotEmpty() && look.isNotEmpty() -> "${comment}·${look}"
                            else -> "$comment$look"
                        }
                        subTitle.text = merge
                        // Comments load only here and after flow has been set above, which is why
                        // the early return in loadCommentList never blocks this call.
                        loadCommentList(true)
                    }
                    // Only these three codes schedule finishing the activity one second later,
                    // posted through a view. Any other failure leaves the page open with its
                    // current content.
                    ResourceState.Failure -> {
                        // 特定错误码时延迟关闭页面
                        if (resource.code == 70312
                                || resource.code == 70301
                                || resource.code == 70307) {
                            tvImgNum.postDelayed(FinishActivityRunnable(this@FlowDetailActivity), 1000)
                        }
                    }
                }
            }
        })
    }

    // Sizes the image pager from a "W*H" value in the lzmWH query parameter of the first image
    // URL. Without that parameter, or when it does not split into exactly two parts, the height is
    // left unchanged.
    internal fun initPagerHeight() {
        flow?.run {
            mediaUrl?.let {
                var imgSize: String? = null
                if (it.isNotEmpty()) {
                    val split = it.split(",")
                    imgSize = Uri.parse(split[0]).getQueryParameter("lzmWH")
                }

                var heights = imgSize?.split("*")
                if (!heights.isNullOrEmpty() && heights.size == 2) {
                    val scale = heights[0].toFloat() / QMUIDisplayHelper.getScreenWidth(this@FlowDetailActivity)
                    // The height scales the image to the screen width. For example, lzmWH=750*1000
                    // on a 1080 px screen gives scale 750/1080 ≈ 0.694 and height 1000/0.694 ≈
                    // 1440 px. A non-positive scale falls back to the raw height.
                    val height = if (scale > 0) {
                        (heights[1].toFloat() / scale).toInt()
                    } else {
                        heights[1].toInt()
                    }
                    vpCovers.let { vp ->
                        vp.layoutParams = vp.layoutParams.apply {
                            // The result is capped at 420dp, so the 1440 px example is cut down to
                            // dpToPx(420).
                            this.height = if (height > QMUIDisplayHelper.dpToPx(420)) {
                                QMUIDisplayHelper.dpToPx(420)
                            } else {
                                height
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        // The player gets the back press first. The activity handles it only when there is no
        // player or the player returns false.
        if (player == null || !player!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The player is visible only while the current post is a video, so an image post loaded
        // after a video does not resume playback.
        if (player?.visibility == View.VISIBLE) {
            player?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (player?.visibility == View.VISIBLE) {
            player?.pause()
        }
    }

    // Releases the player, if one was created, when the activity is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    // Fetches comment page pageNum in the current orderBy. A refresh restarts at page 1 and
    // replaces the list, and a load-more appends. Nothing happens until the post detail has
    // loaded.
    private fun loadCommentList(loadRefresh: Boolean) {
        if (flow == null) return
        if (loadRefresh) pageNum = 1
        ugcVm.loadComments(articleId, pageNum, pageSize, orderBy)
                .observe(this) { resource ->
                    when (resource.state) {
                        ResourceState.Success -> {
                            resource.data!!.run {
                                // pageNum now points at the next page, and more data exists while
                                // it does not exceed pages. For example, after loading page 3 of
                                // 3, pageNum becomes 4 and loading stops. With pages = 0, pageNum
                                // 2 also stops it.
                                pageNum++
                                if (pageNum <= pages) {
                                    loadMoreAdapter.setNoMoreData(false)
                                } else {
                                    loadMoreAdapter.setNoMoreData(true)
                                }
                                // Only the indicator that started the request is finished, and
                                // only a refresh clears the old comments before the new page is
                                // added.
                                if (loadRefresh) {
                                    srlRoot.finishRefresh()
                                    commentList.clear()
                                } else {
                                    loadMoreAdapter.finishLoadMore()
                                }
                                commentList.addAll(list)
                                // The header shows the total when it is positive, and the plain
                                // label otherwise.
                                tv_type.text = if (total > 0) {
                                    getString(R.string.all_comments_with_num, total)
                                } else {
                                    getString(R.string.all_comments)
                                }
                                emptyWrapper.notifyDataSetChanged()
                                // The collapse requested by the intent happens once, after the
                                // first refreshed page is shown.
                                if (loadRefresh && scrollToComment) {
                                    scrollToComment = false
                                    nsvComments.setExpanded(false)
                                }
                            }
                        }
                        // On failure the list and pageNum stay as they were, so the next load-more
                        // asks for the same page again.
                        ResourceState.Failure -> {
                            if (loadRefresh) {
                                srlRoot.finishRefresh()
                            } else {
                                loadMoreAdapter.finishLoadMore()
                            }
                        }
                    }
                }
    }

    // --------------------------------- ViewPager滑动事件 ------------------------------------- //

    override fun onPageScrollStateChanged(state: Int) {
        // When swiping stops, the pager snaps to the stored height of the settled page, using the
        // heights CoverImageAdapter keeps per page. A stored 0 is skipped, and a single image
        // keeps the height from initPagerHeight.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (coverAdapter.imageHeights.size > 1) {
                val currentItem = vpCovers.currentItem
                if (coverAdapter.imageHeights[currentItem] != 0) {
                    vpCovers.run {
                        this.layoutParams = layoutParams.apply {
                            height = coverAdapter.imageHeights[currentItem]!!
                        }
                    }
                }
            }
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // 根据滑动偏移在相邻两张图片的高度之间过渡
        if (coverAdapter.imageHeights.size > 1) {
            if (position < coverAdapter.imageHeights.size - 1) {
                // Linear blend between the current page's height and the next one's. For example,
                // heights 800 and 1200 at offset 0.25 give 800*0.75 + 1200*0.25 = 900. The last
                // page has no next page, so it is skipped.
                val currentHeight = (if (coverAdapter.imageHeights[position] == 0)
                    0
                else
                    coverAdapter.imageHeights[position])!! * (1 - positionOffset) +
                        (if (coverAdapter.imageHeights[position + 1] == 0)
                            0
                        else
                            coverAdapter.imageHeights[position + 1])!! * positionOffset
                // A blended height of 0 leaves the pager size unchanged instead of collapsing it.
                if (currentHeight.toInt() != 0) {
                    vpCovers.run {
                        this.layoutParams = layoutParams.apply {
                            height = currentHeight.toInt()
                        }
                    }
                }
            }
        }
    }

    // Updates the "k/N" counter, taking N from the number of stored page heights. It only does so
    // when there is more than one.
    override fun onPageSelected(position: Int) {
        if (coverAdapter.imageHeights.size > 1) {
            tvImgNum.text = "${position + 1}/${coverAdapter.imageHeights.size}"
        }
    }

    // Sort codes sent to loadComments. The two sort tabs switch between ORDER_BY_TIME_DESC and
    // ORDER_BY_LIKE_DESC.
    companion object {
        const val ORDER_BY_TIME_DESC = 1
        const val ORDER_BY_TIME = 2
        const val ORDER_BY_LIKE_DESC = 3
        const val ORDER_BY_LIKE = 4
    }

    // Any reply change, whether an add or a remove at any position, reloads the comment list from
    // page 1.
    override fun onReplyListUpdate(isRemove: Boolean, position: Int) {
        loadCommentList(true)
    }
}
