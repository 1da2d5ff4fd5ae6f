/*
 * Shows one detail page, either a service menu item or an article, depending on which id arrives
 * in the intent extras. setup builds the top bar, web view, comment list and keyboard listener,
 * then calls loadDetail, which observes view model LiveData and passes successful results to
 * onMenuContent or onServiceNewsDetail. Menu pages show only HTML content. Article pages also
 * store newsDetail, which the like, count and publish paths all read, and then start comment
 * paging through pageNum and the shared mCommentEntityList. Those later methods dereference
 * newsDetail with !!, so they must run only after an article detail has loaded.
 */
package cn.welverex.lzm.pservice.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.replaceHeadFootBlank
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.comment.Comment1LevelAdapter
import cn.welverex.lzm.pservice.data.dto.CommentEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsDetailEntity
import cn.welverex.lzm.pservice.data.dto.SimpleContentEntity
import cn.welverex.lzm.pservice.ui.dialog.CommentListUpdateListener
import cn.welverex.lzm.pservice.ui.dialog.LikeDialog
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_service_content.*

@Route(path = "/pservice/ServiceContentActivity")
class ServiceContentActivity : BaseActivity(), OnRefreshListener, View.OnClickListener,
    CommentListUpdateListener {
    // Registered on the bottom bar's view tree in setup, then removed and cleared in onDestroy so
    // it does not outlive the activity.
    var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // Resolved lazily through the router on first access. If the route does not yield a
    // HostHelper, that first access throws IllegalStateException, which aborts setup.
    private val featureConfigService: FeatureConfigService by lazy {
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
            ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        helper.featureConfigService()
    }

    private lateinit var topbarWrapper: QMUITopBarWrapper

    // Menu id and article id default to 0 when the extra is missing. A value of 0 means "not this
    // kind of page", and loadDetail and the share action branch on which id is nonzero.
    private val mMenuId: Int by lazy { intent?.getIntExtra("INTENT_KEY_PLATFORM_SERVICE_ID", 0) ?: 0 }
    private val mTitle: String by lazy { intent?.getStringExtra("INTENT_KEY_PLATFORM_SERVICE_TITLE") ?: "" }
    private val mInfoId: Int by lazy { intent?.getIntExtra("INTENT_KEY_PLATFORM_NEWS_ID", 0) ?: 0 }

    // pageNum is 1-based. The load-more callback increments it before fetching, refresh resets it
    // to 1, and a failed load rolls it back by one.
    private val pageSize: Int = 20
    private var pageNum: Int = 1

    // The same list instance is handed to Comment1LevelAdapter, so it is changed in place with
    // clear and addAll and then followed by notifyDataSetChanged, never reassigned.
    private val mCommentEntityList: MutableList<CommentEntity> = mutableListOf()
    private lateinit var mComment1LevelAdapter: Comment1LevelAdapter

    // Set only when the article detail loads successfully.
    private var newsDetail: ServiceNewsDetailEntity? = null
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>

    private lateinit var pServiceVm: PServiceVm
    // Article cover image passed to the share dialog; it stays null on menu pages.
    private var imgUrl: String? = null
    private var loadAnimation: Animation? = null

    // Creates every view and listener that later callbacks use, then ends with loadDetail, so no
    // observer fires before the adapters and topbarWrapper exist.
    override fun setup() {
        // When the feature flag is on, passes the same three extras to YlhServiceContentActivity
        // and finishes this activity.
        if (featureConfigService.isYlh()) {
            YlhServiceContentActivity.lunch(this, mMenuId, mTitle, mInfoId)
            finish()
        }

        setContentView(R.layout.activity_service_content)

        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        // 初始化标题栏：居中标题、左侧返回按钮、右侧文字按钮
        val context: Context = this
        val centerView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.platform_service_all_service)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, for example 540 px on a 1080 px screen, so
            // a long title ends in an ellipsis instead of pushing into the side buttons.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        tool_bar.setCenterView(centerView)
        val backButton = QMUIAlphaImageButton(context).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        tool_bar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // Hidden, empty right-side slot kept so topbarWrapper can later swap it for the share
        // icon.
        val rightTextView = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        tool_bar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Bar colouring and the translucent status bar are wrapped, so a failure there is only
        // logged and the page still builds.
        try {
            tool_bar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(backButton, centerView, rightTextView, tool_bar)

        wv.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        // Swaps the right text for a share icon. On click it uses the menu id when present and the
        // article id otherwise, and returns without a dialog when both are 0.
        topbarWrapper.replaceRightText2Image(
            context,
            R.drawable.ec_svg_share.toDrawable(context, R.color.c12)
        ) {
            if (mMenuId == 0 && mInfoId == 0) {
                return@replaceRightText2Image
            }
            ShareDialog.Builder(this)
                .setTitle(if (!TextUtils.isEmpty(tvTitle.text.toString().trim())) tvTitle.text.toString().trim() else "")
                .setId(if (mMenuId != 0) mMenuId else mInfoId)
                .setShareType(
                    if (mMenuId != 0)
                        7
                    else
                        8
                )//区分是菜单还是文章 菜单服务详情传7，文章传8
                .setImgUrl(imgUrl)
                .create().show()
        }

        // Mirrors load progress into the progress bar. Only at 100 does it hide the bar and the
        // loading image and reveal the web view.
        wv.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress

                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    wv.visibility = View.VISIBLE
                    ivHtmlLoading.visibility = View.GONE
                }
            }
        }

        rvComment.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        (rvComment.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        // The adapter starts with the intent's article id, but onServiceNewsDetail later
        // overwrites articleId with the detail's jumpId.
        mComment1LevelAdapter = Comment1LevelAdapter(
            this,
            this,
            mInfoId,
            mCommentEntityList,
            1,
            pServiceVm,
            this
        )
        // Adds a footer around the comment adapter. When the footer asks for more, the next page
        // is requested with the incremented pageNum.
        loadMoreAdapter = LoadMoreAdapter(mComment1LevelAdapter) {
            pageNum++
            loadComments()
        }
        rvComment.adapter = loadMoreAdapter

        // 监听布局变化，根据可视区域高度判断软键盘是否弹出
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Runs on every layout pass, not only on keyboard changes, so each branch must be safe
            // to repeat. Example: root height 2340 with a visible bottom of 1500 gives 840, which
            // is above 200, so the keyboard is treated as open; a visible bottom of 2340 gives 0
            // and takes the closed branch.
            var r = Rect()
            //获取当前界面可视部分
            clFeedDetailBottom.getWindowVisibleDisplayFrame(r)
            //屏幕高度与可视区域底部的差值
            val heightDiff = clFeedDetailBottom.rootView.height - r.bottom
            //将屏幕高度与layout的高度差，与阈值进行比较
            if (heightDiff > 200) {
                // 键盘设置为open
                setPublishBtnView(true)
                etCommentContent.isCursorVisible = true

                ViewUtil.showView(viewInputBg, true, R.anim.fade_in)

            } else {
                //这时可以确定键盘关闭了
                if (clFeedDetailBottom.isSelected) {
                    // 键板设置为未open
                    setPublishBtnView(false)
                    // Reached only while the bar is still marked open, so repeated layouts with
                    // the keyboard closed do not re-run the fade-out.
                    etCommentContent.isCursorVisible = false
                    ViewUtil.showView(viewInputBg, false, R.anim.fade_out)
                }
            }

            // Re-applies the like icon after each layout, because setLeftDrawable sizes the icon
            // from the like view's current height.
            newsDetail?.let {
                like(newsDetail?.isLike == 1)
            }

        }

        clFeedDetailBottom.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

        // Pull-to-refresh calls onRefresh(RefreshLayout). The layout's own load-more is off
        // because paging is handled by loadMoreAdapter.
        srlServiceContent.setRefreshHeader(LzmRefreshHeader(this))
        srlServiceContent.setOnRefreshListener(this)
        srlServiceContent.setEnableLoadMore(false)
        srlServiceContent.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)

        etCommentContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // The publish button turns c1 when the text is non-blank after trimming head and foot
            // blanks, and c7 otherwise. publishComment applies the same blank check.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!TextUtils.isEmpty(s.toString().replaceHeadFootBlank())) {
                    tvCommentPublish.setTextColor(resources.getColor(R.color.c1))
                } else {
                    tvCommentPublish.setTextColor(resources.getColor(R.color.c7))
                }
            }
        })

        tvCommentPublish.setOnClickListener(this)
        tvCommentLike.setOnClickListener(this)
        etCommentContent.setOnClickListener(this)
        viewInputBg.setOnClickListener(this)
        tvCommentNum.setOnClickListener(this)

        // Under the feature flag the comment bar is hidden, and loadComments also returns early.
        if (featureConfigService.isYlh()) {
            clFeedDetailBottom.visibility = View.GONE
        }

        loadDetail()
    }

    /**
     * 加载详情
     */
    private fun loadDetail() {
        // Shows menu content only on Success. It also disables refresh and hides the comment bar,
        // since the menu path never loads comments.
        if (mMenuId != 0) {
            topbarWrapper.centerTextView.text = mTitle
            pServiceVm.getServiceContent(mMenuId).observe(this, Observer { resource ->
                if (resource.state == ResourceState.Success) {
                    onMenuContent(true, resource.data, resource.message)
                }
            })

            srlServiceContent.setEnableRefresh(false)
            srlServiceContent.setEnableLoadMore(false)

            clFeedDetailBottom.visibility = View.GONE
        }

        // Chooses the view model loader by feature flag; both loaders feed onServiceNewsDetail. If
        // both ids are nonzero, both branches run.
        if (mInfoId != 0) {
            topbarWrapper.centerTextView.text = mTitle
            pServiceVm.run {
                if (featureConfigService.isYlh()) {
                    this.loadYlhServiceNewsDetail(mInfoId)
                } else {
                    this.loadServiceNewsDetail(mInfoId)
                }
            }.observe(this, Observer { resource ->
                if (resource.state == ResourceState.Success) {
                    onServiceNewsDetail(true, resource.data, resource.message)
                }
            })
        }
    }

    /**
     * 评论布局视图的显示控制
     */
    private fun setPublishBtnView(open: Boolean) {
        // The bar's selected state doubles as the "keyboard open" flag that the layout listener
        // reads.
        clFeedDetailBottom.isSelected = open
        ViewUtil.showView(tvCommentNum, !open)
        ViewUtil.showView(tvCommentLike, !open)
        ViewUtil.showView(tvCommentPublish, open)
    }

    /**
     * 服务菜单详情返回数据
     */
    private fun onMenuContent(success: Boolean, entity: SimpleContentEntity?, msg: String?) {
        // A failure or null entity leaves the page unchanged; msg is unused.
        if (success && entity != null) {
            wv.loadHtml(entity.content)
            tvTitle.text = entity.title
            tvTime.text = TimeUtil.formatDataAccurateSecond(entity.publishTime)

            topbarWrapper.centerTextView.text = entity.title

        }
    }

    /**
     * 文章详情返回数据
     */
    private fun onServiceNewsDetail(success: Boolean, entity: ServiceNewsDetailEntity?, msg: String?) {
        if (success && entity != null) {
            newsDetail = entity
            // From here on, comments, likes and publishing all use jumpId rather than the intent's
            // article id.
            mComment1LevelAdapter.articleId = newsDetail!!.jumpId
            wv.loadHtml(entity.content)
            if (TextUtils.isEmpty(mTitle)) {
                topbarWrapper.centerTextView.text = entity.title
            }
            tvTitle.text = entity.title

            tvTime.text = TimeUtil.formatDataAccurateSecond(entity.publishTime)
            topbarWrapper.centerTextView.text = entity.title
            imgUrl = entity.coverImg

            // Safe to call here because newsDetail was just assigned; the comment list then loads
            // page 1.
            showLikeAndCommentNum()

            // 当前文章有详情信息 加载评论
            loadComments()
        }
    }

    // Destroys the web view and unregisters the layout listener so neither outlives the activity.
    override fun onDestroy() {
        super.onDestroy()
        wv?.destroy()
        clFeedDetailBottom.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        globalLayoutListener = null

    }

    // Clears the no-more-data flag and restarts at page 1. The page-1 response then clears the
    // list before adding results.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMoreAdapter.setNoMoreData(false)

        pageNum = 1
        loadComments()
    }

    /**
     * 刷新评论列表
     */
    private fun loadComments() {
        // ylh不用加载评论列表
        if (featureConfigService.isYlh()) return

        // Falls back to id 0 when no detail has loaded. Trace: with pages = 3, a page-2 response
        // just appends, while a page-3 response first sets no-more-data and then appends.
        pServiceVm.loadComments(newsDetail?.jumpId ?: 0,
            pageNum, pageSize, 1).observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    srlServiceContent.finishRefresh()
                    loadMoreAdapter.finishLoadMore()

                    resource.data?.let { listResponse ->
                        if (listResponse.pageNum == 1) {
                            mCommentEntityList.clear()
                        } else if (listResponse.pageNum >= listResponse.pages) {
                            loadMoreAdapter.setNoMoreData(true)
                        }

                        mCommentEntityList.addAll(listResponse.list)
                        mComment1LevelAdapter.notifyDataSetChanged()

                        // The total from the server replaces the count that showLikeAndCommentNum
                        // set from newsDetail. A total of 0 shows the label instead.
                        tvCommentNum.text = if (listResponse.total > 0) listResponse.total.toString() else "评论"
                        tvCommentCount.visibility = if (listResponse.total > 0) View.VISIBLE else View.GONE
                        tvCommentCount.text = "评论 (${listResponse.total})"
                    }
                }
                // Rolls back a failed page, for example from 3 to 2, so the next load-more request
                // retries page 3. Page 1 is never decremented.
                ResourceState.Failure -> {
                    srlServiceContent.finishRefresh()
                    loadMoreAdapter.finishLoadMore()
                    if (pageNum > 1) pageNum--
                }
                else -> {
                }
            }
        })
    }

    // Dispatches clicks for the views registered at the end of setup.
    override fun onClick(v: View) {
        when (v.id) {
            // 发布
            R.id.tvCommentPublish -> publishComment()

            // 点赞
            R.id.tvCommentLike -> doLike()

            // 点击评论输入框
            R.id.etCommentContent -> {
                ViewUtil.showSystemKeyboard(etCommentContent)
            }

            // 点击输入背景，收起键盘
            R.id.viewInputBg -> {
                ViewUtil.closeKeyboard(etCommentContent)
            }

            // Collapses the app bar and jumps to the first comment.
            R.id.tvCommentNum -> {
                ablIndex.setExpanded(false)
                rvComment.scrollToPosition(0)
            }
        }
    }

    /**
     * 发布评论
     */
    private fun publishComment() {
        // Blank input returns silently, and more than 200 characters shows a toast. The input is
        // cleared and the keyboard closed before sending, and on failure the original text is put
        // back.
        val commentContent = etCommentContent.text.toString()
        if (TextUtils.isEmpty(commentContent.replaceHeadFootBlank())) return

        if (commentContent.length > 200) {
            toast("评论字数限制200以内")
            return
        }

        etCommentContent.setText(null as CharSequence?)
        ViewUtil.closeKeyboard(etCommentContent)

        pServiceVm.addPostComment(
            newsDetail?.jumpId ?: 0,
            BodyBuilder.build(mapOf("content" to commentContent))
        ).observe(this, androidx.lifecycle.Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    onAddComment(true)
                }
                ResourceState.Failure -> {
                    etCommentContent.setText(commentContent)
                    onAddComment(false)
                }
                else -> {
                }
            }
        })
    }

    //添加评论完成，成功的话刷新列表，回到列表顶部
    private fun onAddComment(isSuccess: Boolean) {
        // Increments the local comment count, shows it right away, and reloads page 1. When that
        // reload arrives, loadComments overwrites tvCommentNum with the server total. Failure does
        // nothing here.
        if (isSuccess) {
            newsDetail!!.commentNum += 1
            ablIndex.setExpanded(false)   //滚到头部
            rvComment.scrollToPosition(0)

            TipManager.showToast(this, "发布成功")
            onRefresh(srlServiceContent)
            showLikeAndCommentNum()
        }
    }

    /**
     * 点赞
     */

    private fun doLike() {
        // Sends a like request only when isLike is 0; a null newsDetail fails this check. The
        // dialog is shown on every click either way.
        if (newsDetail?.isLike == 0) {
            pServiceVm.like(newsDetail?.jumpId ?: 0, 0, 0, PServiceVm.LIKE_TYPE_ARTICLE).observe(this
            ) { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        // On success the local state is updated without re-fetching, so the count
                        // goes up by one.
                        newsDetail!!.isLike = 1
                        newsDetail!!.likeNum += 1
                        showLikeAndCommentNum()
                    }
                    else -> {
                    }
                }
            }

        }
        LikeDialog.showLikeDialog(this)
    }

    /**
     * 显示点赞数、评论数
     */
    private fun showLikeAndCommentNum() {
        // A zero count shows the text label instead of a number.
        tvCommentLike.text = if (newsDetail!!.likeNum > 0) newsDetail!!.likeNum.toString() else "赞"
        tvCommentNum.text = if (newsDetail!!.commentNum > 0) newsDetail!!.commentNum.toString() else "评论"
        like(newsDetail?.isLike == 1)
    }

    /**
     * 切换喜欢or不喜欢两种状态
     */
    private fun like(select: Boolean) {
        // The selected state and the icon are switched together, so both always match isLike.
        tvCommentLike.isSelected = select

        if (select) {
            likeMode()
        } else {
            unLikeMode()
        }
    }

    /**
     * 喜欢文章模式
     */
    private fun likeMode() {
        setLeftDrawable(R.drawable.connector_icon_svg_like_active.toDrawable(this, R.color.c1))
    }

    /**
     * 不喜欢文章模式
     */
    private fun unLikeMode() {
        setLeftDrawable(R.drawable.connector_icon_svg_like_inactive.toDrawable(this))
    }

    /**
     * 设置点赞图标
     */
    private fun setLeftDrawable(likeDrawable: Drawable?) {

        // Returns without change when the drawable could not be built.
        if (likeDrawable == null) return

        // Posted so the view has been measured. The icon gets square bounds equal to the view
        // height, for example 48×48 for a 48 px tall view.
        tvCommentLike.post {
            try {
                val size = tvCommentLike.height
                likeDrawable.bounds = Rect(0, 0, size, size)
                tvCommentLike.setCompoundDrawables(likeDrawable, null, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Forwards to the RefreshLayout variant with this page's layout, so both entry points reset
    // paging to page 1.
    override fun onRefresh() {
        onRefresh(srlServiceContent)
    }
}
