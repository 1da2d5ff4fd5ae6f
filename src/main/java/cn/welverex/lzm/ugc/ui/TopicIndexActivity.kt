/*
 * Shows one topic's page: a collapsing header with the topic's cover, title, description and view
 * count, a paged list of the topic's posts, and a button that publishes a new post into the topic.
 * setup builds a custom top bar whose opacity follows the AppBarLayout scroll offset, wires
 * pull-to-refresh and the adapter chain, then calls fetchData. fetchData loads the topic detail,
 * and only after that succeeds does it store topic and call loadPostList. loadPostList pages
 * articles through ugcVm, using pageNum as the shared cursor and flowList as the shared backing
 * list. The adapter chain runs UniversalFlowAdapter inside LoadMoreAdapter inside EmptyWrapper,
 * and every change notification goes to the outer EmptyWrapper.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.covertColorAlpha
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.dto.TopicDetail
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.ExpandTextView
import cn.welverex.lzm.ugc.view.RecycleViewDivider
import cn.welverex.lzm.ugc.view.ShadowDrawable

import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper

import coil.request.ImageRequest

import java.io.File

/**
 * 话题主页
 */
@Route(path = "/discovery/TopicIndexActivity")
class TopicIndexActivity : BaseActivity() {

    /**
     * Created on first access and scoped to this activity; the same instance is handed to the flow
     * adapter and the publish dialog.
     */
    internal val ugcVm: UgcVm by lazy {
        ViewModelProviders.of(this).get(UgcVm::class.java)
    }
    /**
     * Filled from the "topic_id" extra and stays 0 when the extra is missing; that value is then
     * sent to both the detail request and the article request.
     */
    private var topicId = 0

    /**
     * Stays null until the detail request succeeds; while it is null, loadPostList returns at once
     * and taps on the publish button are ignored.
     */
    internal var topic: TopicDetail? = null

    /**
     * Assigned in setup before any listener that uses it can fire; the scroll listener and
     * fetchData both read it.
     */
    internal lateinit var topBar: QMUITopBarWrapper

    /**
     * This same instance is given to UniversalFlowAdapter, so it is changed in place with clear
     * and addAll and never reassigned.
     */
    private var flowList: MutableList<Flow> = arrayListOf()

    private var pageSize = 10

    /**
     * The 1-based page to request next: a successful load increments it, and a refresh or a
     * successful publish resets it to 1.
     */
    internal var pageNum = 1

    /**
     * fetchData is called last because its success path reaches loadPostList, which uses the
     * lateinit fields emptyWrapper and loadMoreAdapter that are assigned further down.
     */
    override fun setup() {
        setContentView(R.layout.activity_topic_index)
        val top_title = getString(R.string.topic_details)
        val toolBar: QMUITopBarLayout = findViewById(R.id.toolBar)
        val imgResRecord = cn.welverex.lzm.common.R.mipmap.navigation_back_black

        val c1 = cn.welverex.lzm.common.R.color.c1
        val c11 = cn.welverex.lzm.common.R.color.c11
        val context: Context = this

        val centerTextView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = top_title
            visibility = View.VISIBLE
            // Caps the title at half the screen width on one line, with an ellipsis at the end.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            setMaxLines(1)
        }

        toolBar.setCenterView(centerTextView)

        //添加左边按钮
        val leftBackImageButton = QMUIAlphaImageButton(context).apply {
            // A 40dp square button with 10dp padding on every side leaves 20dp for the back icon,
            // which is stretched by FIT_XY.
            val imageSize = dp2px(context, 40)
            val buttonSize = dp2px(context, 40)
            val layoutParams = RelativeLayout.LayoutParams(imageSize, buttonSize)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            setLayoutParams(layoutParams)
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(imgResRecord)
            setOnClickListener { finish() }

            //设置内边距
            val imagePadding = dp2px(context, 10)
            setPadding(imagePadding, imagePadding, imagePadding, imagePadding)
        }
        toolBar.addLeftView(leftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightLayoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        // Created empty and GONE with a no-op click handler; it is only passed into
        // QMUITopBarWrapper.
        val rightTextView = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, c1))
            text = ""
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(context, 20),
                0,
                QMUIDisplayHelper.dp2px(context, 15),
                0
            )
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }

        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightLayoutParams)
        // Any exception from colouring the bar or the status bar is printed and setup carries on.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(context, c11))
            QMUIStatusBarHelper.translucent(
                this@TopicIndexActivity,
                ContextCompat.getColor(context, c11)
            ) // 沉浸式状态栏
        } catch (e: Exception) {
            e.printStackTrace()
        }
        addStatusBarTopPadding(toolBar)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topBar = QMUITopBarWrapper(leftBackImageButton, centerTextView, rightTextView, toolBar)
        // The top bar starts fully transparent, and the scroll listener below raises its alpha.
        topBar.setAlpha(0f)

        //状态栏高度适配
        addStatusBarTopPadding(findViewById<ConstraintLayout>(R.id.clTop))

        // 添加统计
        EventCollectUtil.onEventCount(this, "ugc_topic_page")

        findViewById<ConstraintLayout>(R.id.clTop).setBackgroundColor(Color.parseColor("#00000000"))
        // The offset is zero or negative while the header collapses. With measuredHeight 600, an
        // offset of -300 gives alpha 0.5 and no dark status-bar font, because 0.5 is not > 0.5. An
        // offset of -450 gives alpha 0.75 and turns the dark font on. Only offset 0 shows
        // containerToolBar over a transparent clTop; any other offset hides it and paints clTop
        // white.
        findViewById<AppBarLayout>(R.id.ablIndex).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, offset ->
            val offset = Math.abs(offset)
            topBar.setAlpha(1f * offset / findViewById<AppBarLayout>(R.id.ablIndex).measuredHeight)
            topBar.statusBarDarkFont(
                this,
                1f * offset / findViewById<AppBarLayout>(R.id.ablIndex).measuredHeight > 0.5
            )
            if (offset == 0) {
                findViewById<ConstraintLayout>(R.id.containerToolBar).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clTop)
                    .setBackgroundColor(Color.parseColor("#00000000"))
            } else {
                findViewById<ConstraintLayout>(R.id.containerToolBar).visibility = View.INVISIBLE
                findViewById<ConstraintLayout>(R.id.clTop).setBackgroundColor(Color.parseColor("#ffffff"))
            }
        })


// 接收参数
        intent?.let {
            topicId = intent.getIntExtra("topic_id", 0)
        }


        // Draws the shadowed background of the publish button.
        ShadowDrawable.setShadowDrawable(
            findViewById<TextView>(R.id.tvAddPost),
            ContextCompat.getColor(context, R.color.c1),
            QMUIDisplayHelper.dpToPx(21),
            covertColorAlpha(R.color.c1, 55),
            18,
            0,
            6
        )

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }
        // 设置下拉刷新header
        val srlRoot = findViewById<SmartRefreshLayout>(R.id.srlRoot)
        srlRoot.setRefreshHeader(LzmRefreshHeader(context))
        srlRoot.setRefreshFooter(ClassicsFooter(context))
        srlRoot.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)

        findViewById<ExpandTextView>(R.id.tvContent).setExpandTextColor(
            resources.getColor(cn.welverex.lzm.ugc.R.color.c4))
        // A refresh reloads the topic detail, whose success path then reloads page 1 of the posts
        // with isRefresh set to true.
        findViewById<SmartRefreshLayout>(R.id.srlRoot).setOnRefreshListener {
            pageNum = 1
            fetchData()
        }
        // 不显示加载更多
        findViewById<SmartRefreshLayout>(R.id.srlRoot).setEnableLoadMore(false)
        findViewById<RecyclerView>(R.id.rcvPost)!!.apply {
            layoutManager = LinearLayoutManager(context)
        }
// 添加LoadMore的Adapter

        topicAdapter = UniversalFlowAdapter(context, false, false, ugcVm, this, flowList) { _, pos ->
            emptyWrapper.notifyItemChanged(pos)
        }

        // Each load-more request fetches the page at pageNum with isRefresh false, so the results
        // are appended.
        loadMoreAdapter = LoadMoreAdapter(topicAdapter,
            loadMoreListener = {
                loadPostList(false)
            })

        loadMoreAdapter.notifyListener = {
            emptyWrapper.notifyItemChanged(it)
        }

        // EmptyWrapper is the adapter the RecyclerView actually holds; it shows emptyView whenever
        // the wrapped adapter has no items.
        emptyWrapper = EmptyWrapper(loadMoreAdapter)

        // 添加空视图
        val emptyView = LayoutInflater.from(context).inflate(
            R.layout.ugc_data_empty, findViewById<RecyclerView>(R.id.rcvPost), false
        )
        emptyView.findViewById<ImageView>(R.id.iv_no_data).setImageResource(R.mipmap.ugc_img_usernull)
        emptyWrapper.setEmptyView(emptyView)

        findViewById<RecyclerView>(R.id.rcvPost)!!.apply {
            adapter = emptyWrapper
            // 设置RecyclerView的item不需要刷新闪烁
            itemAnimator?.changeDuration = 0
        }

        findViewById<TextView>(R.id.tvAddPost).setOnClickListener {
            // The dialog opens only after the topic has loaded. Text topics allow only text, while
            // every other infoType allows text, picture and video.
            if (topic != null)
                PublishDialogLauncher.tryLaunch(
                    this@TopicIndexActivity,
                    supportFragmentManager,
                    ugcVm,
                    this@TopicIndexActivity,
                    if (topic!!.infoType != Flow.TYPE_TEXT_TOPIC) PublishContentType.TextPictureVideo else PublishContentType.Text,
                    9,
                    "我来说几句"
                ) { addPostDialog, title, content, imagePath, videoPath, info ->
                    val mediaType: Int
                    val params = mutableMapOf<String, Any?>()

                    val mediaUrl: String
                    // If videoPath is empty, the post is sent as mediaType 1 with imagePath as
                    // mediaUrl. Otherwise it is sent as mediaType 2 with videoPath as mediaUrl.
                    // imagePath is always sent as "image" as well.
                    if (TextUtils.isEmpty(videoPath)) {
                        mediaType = 1
                        mediaUrl = imagePath
                    } else {
                        mediaType = 2
                        mediaUrl = videoPath
                    }
                    // 话题ID
                    params["sourceId"] = topicId
                    // 话题名称
                    params["sourceTitle"] = topic!!.categoryName
                    // 话题类型
                    params["sourceType"] = topic!!.infoType
                    // 发表内容
                    params["content"] = content
                    // 图片地址
                    params["image"] = imagePath
                    params["mediaUrl"] = mediaUrl
                    // mediaType	媒体类型	1:图文 2:视频
                    params["mediaType"] = mediaType
                    // 标题
                    params["title"] = title
                    // 视频高度
                    params["videoHeight"] = info?.height
                    // 视频宽度
                    params["videoWidth"] = info?.width

                    // Each publish adds its own observer. On success the dialog closes and only
                    // the post list is reloaded from page 1, without fetching the topic again. On
                    // failure the dialog stays open with its publish button re-enabled for another
                    // try.
                    ugcVm.addArticle(BodyBuilder.build(params))
                        .observe(this@TopicIndexActivity, Observer {
                            when (it.state) {
                                ResourceState.Success -> {
                                    toast("发布成功")
                                    addPostDialog.dismiss()
                                    pageNum = 1
                                    loadPostList(true)
                                }
                                ResourceState.Failure -> {
                                    addPostDialog.enablePublishButton()
                                }
                            }
                        })
                }
        }

        fetchData()

    }


    private fun fetchData() {
        // Every call, whether from setup or from a refresh, attaches a new observer to the
        // LiveData the view model returns.
        ugcVm.loadCategoryDetail(topicId).observe(this, Observer {
            if (it.state == ResourceState.Failure) {
                findViewById<SmartRefreshLayout>(R.id.srlRoot).finishRefresh()
                // Only code 70307 gets a message and closes the page. Any other failure only
                // stops the refresh.
                if (it.code == 70307) {
                    toast(it.message)
                    findViewById<TextView>(R.id.tvViewedNum).postDelayed({ finish() }, 1000)
                }
                return@Observer
            }
            if (it.state == ResourceState.Success) {
                // A success that carries null data throws here.
                it.data!!.let { topicDetail ->
                    topic = topicDetail
                    topBar.resetCenterText(topicDetail.categoryName)
                    findViewById<TextView>(R.id.tvTitle).text = "#${topicDetail.categoryName}"
                    findViewById<ExpandTextView>(R.id.tvContent).setText(topicDetail.description)



                    val rvCover: ImageView = findViewById(R.id.rvCover)
                    val imagePath: String? = topicDetail.detailImg
                    val coilLoaderHelper = UiUtils.getCoilLoader()
                    val defaultError = cn.welverex.lzm.common.R.mipmap.placeholder_banner

                    // The cover has three sources: an empty path shows the placeholder banner, a
                    // local path loads through Coil as a File, and anything else loads through
                    // Coil as a URL string.
                    if (imagePath.isNullOrEmpty()) {
                        try {
                            rvCover.setImageResource(defaultError)
                        } catch (e: Exception) {
                        }
                    } else if (FileUtl.isLocalPath(imagePath)) {
                        val localImageFile = File(imagePath)
                        val request = ImageRequest.Builder(rvCover.context)
                            .data(localImageFile)
                            .target(rvCover)
                            .build()
                        coilLoaderHelper.enqueue(request)

                    } else {
                        val request = ImageRequest.Builder(rvCover.context)
                            .data(imagePath)
                            .target(rvCover)
                            .build()
                        coilLoaderHelper.enqueue(request)

                    }

                    // The view count is formatted by UgcStringUtil with the given suffix.
                    findViewById<TextView>(R.id.tvViewedNum).text = UgcStringUtil.getVisitString(
                        topicDetail.viewNum, suffix = "人围观"
                    )
                    // 获取文章列表
                    loadPostList(true)
                }

            }
        })
    }

    /**
     * Loads the page at pageNum. With isRefresh true, the results replace the list and stop the
     * pull-to-refresh indicator; with false, they are appended and stop the load-more footer.
     */
    internal fun loadPostList(isRefresh: Boolean) {
        if (topic == null) {
            return
        }
        ugcVm.loadArticles(pageNum, pageSize, topicId, topic!!.infoType)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val data = it.data!!

                        // pageNum goes up before it is compared with data.pages. Loading page 1 of
                        // 3 leaves pageNum at 2, so more data is available. Loading page 1 of 1
                        // leaves pageNum at 2, which is more than 1, so there is no more data. A
                        // result with zero pages also marks no more data.
                        ++pageNum
                        if (pageNum <= data.pages) {
                            loadMoreAdapter.setNoMoreData(false)
                        } else {
                            loadMoreAdapter.setNoMoreData(true)
                        }

                        if (isRefresh) {
                            // The list is cleared only on success, so a failed refresh keeps the
                            // posts that are already shown.
                            flowList.clear()
                            findViewById<SmartRefreshLayout>(R.id.srlRoot).finishRefresh()
                        } else {
                            loadMoreAdapter.finishLoadMore()
                        }


                        // Each item is marked as TYPE_FLOW and gets its articleId as jumpId before
                        // it is added to the list.
                        data.list.forEach { item ->

                            // 设置文章类型和跳转ID
                            item.infoType = Flow.TYPE_FLOW
                            item.jumpId = item.articleId
                        }

                        flowList.addAll(data.list)
                        //添加分割线
                        if (flowList.isEmpty()) {
                            if (findViewById<RecyclerView>(R.id.rcvPost).itemDecorationCount > 0) {
                                findViewById<RecyclerView>(R.id.rcvPost).removeItemDecorationAt(0)
                            }
                        } else {
                            if (findViewById<RecyclerView>(R.id.rcvPost).itemDecorationCount == 0) {
                                findViewById<RecyclerView>(R.id.rcvPost).addItemDecoration(
                                    RecycleViewDivider(
                                        this,
                                        LinearLayoutManager.HORIZONTAL,
                                        QMUIDisplayHelper.dpToPx(8),
                                        resources.getColor(R.color.c8),
                                        true
                                    )
                                )
                            }
                        }

                        // A full refresh goes to the outer wrapper so that it can switch between
                        // the empty view and the list.
                        emptyWrapper.notifyDataSetChanged()
                    }
                    // pageNum is left unchanged on failure, so the next attempt asks for the same
                    // page again.
                    ResourceState.Failure -> {
                        if (isRefresh) {
                            findViewById<SmartRefreshLayout>(R.id.srlRoot).finishRefresh()
                        } else {
                            loadMoreAdapter.finishLoadMore()
                        }
                    }
                }
            })
    }

    /**
     * Built in setup in the order topicAdapter, loadMoreAdapter, emptyWrapper, each wrapping the
     * one before it.
     */
    private lateinit var emptyWrapper: EmptyWrapper<*>
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>
    private lateinit var topicAdapter: UniversalFlowAdapter

}
