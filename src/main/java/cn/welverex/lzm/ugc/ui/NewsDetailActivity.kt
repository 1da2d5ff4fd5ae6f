/*
 * Shows one news item: its HTML body in a WebView, with title, time, view count, comment count and
 * like state, and under it a paged list of articles linked to that news id. setup builds the views
 * and the adapter chain, then loadData fetches the detail and the first page of articles.
 * Pull-to-refresh resets pageNum and repeats that load, while the load-more adapter appends
 * further pages. Publishing from the comment box posts through UgcVm and, on success, reloads the
 * counts and the first page. newsDetail, pageNum and flowList are shared state: the observers
 * write them, and the share, publish and paging code reads them.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.data.dto.FeedInfoEntity
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.util.PublishContentType
import cn.welverex.lzm.ugc.util.PublishDialogLauncher
import cn.welverex.lzm.ugc.util.UgcStringUtil
import cn.welverex.lzm.ugc.view.RecycleViewDivider

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper

import kotlinx.android.synthetic.main.ugc_activity_news_detail.*

@Route(path = "/discovery/FeedDetailActivity")
class NewsDetailActivity : BaseActivity(),OnRefreshLoadMoreListener {

    // Read from the "feedId" intent extra, and 0 when that extra is missing; every detail and
    // article request uses it.
    var newsId = 0
    // Replaced by each successful detail response and null before the first one, which is why the
    // share action checks it before use.
    var newsDetail: FeedInfoEntity? = null
    private val pageSize: Int = 10
    // One-based number of the next page to request. Refresh and a successful publish reset it to
    // 1, and each successful page sets it to the returned page plus one.
    var pageNum: Int = 1
    // The same list instance is handed to flowAdapter, so it is changed in place and the wrapper
    // is notified afterwards.
    private var flowList: ArrayList<Flow> = ArrayList()
    private lateinit var flowAdapter: UniversalFlowAdapter
    lateinit var ugcVm: UgcVm
    private lateinit var emptyWrapper: EmptyWrapper<*>
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>
    // One-shot flag from the "ugc_scroll_to_comments" extra. It is cleared after first use so that
    // later page loads do not collapse the header again.
    var autoScrollToComment = false

    override fun setup() {
        setContentView(R.layout.ugc_activity_news_detail)
        setTitleBar()
        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)
        newsId = intent.getIntExtra("feedId", 0)
        EventCollectUtil.onEventValue(this, "discovery_info_detail", newsId);
        srlNewsDetail.setRefreshHeader(LzmRefreshHeader(this))
        srlNewsDetail.setRefreshFooter(ClassicsFooter(this))
        srlNewsDetail.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        srlNewsDetail.setOnRefreshLoadMoreListener( this)
        // Load-more on the refresh layout is turned off; further pages are requested through
        // LoadMoreAdapter's callback instead.
        srlNewsDetail.setEnableLoadMore(false)
        autoScrollToComment = intent.getBooleanExtra("ugc_scroll_to_comments", false)
        rcvFlows.layoutManager = LinearLayoutManager(this)
        // Row changes are reported to emptyWrapper because that wrapper, not flowAdapter, is the
        // adapter attached to rcvFlows.
        flowAdapter = UniversalFlowAdapter(this, false, false,ugcVm,this, flowList) { _, position ->
            emptyWrapper.notifyItemChanged(position)
        }
        loadMoreAdapter = LoadMoreAdapter(flowAdapter, loadMoreListener = {
            loadFlowList(false)
        })
        // Adapter chain: emptyWrapper wraps loadMoreAdapter, which wraps flowAdapter.
        // Notifications must go to the outer one.
        emptyWrapper = EmptyWrapper(loadMoreAdapter)
        emptyWrapper.setEmptyView(LayoutInflater.from(this).inflate(R.layout.ugc_data_empty, rcvFlows, false).apply {
            findViewById<ImageView>(R.id.iv_no_data).setImageResource(R.mipmap.ugc_img_usernull)
        })
        rcvFlows.adapter = emptyWrapper
        // A zero change duration makes notifyItemChanged redraw a row without the default
        // cross-fade.
        rcvFlows.itemAnimator?.changeDuration = 0
        wv_detail.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        wv_detail.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // The content stays hidden behind the loading image until the page reports full
                // progress. Only then is the refresh layout shown.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                    srlNewsDetail.visibility = View.VISIBLE
                    ivHtmlLoading.visibility= View.GONE
                    if (autoScrollToComment){
                        autoScrollToComment =false
                        // The 300 ms delay lets the layout settle before the app bar is collapsed,
                        // which brings the article list up under the page.
                        ablIndex.postDelayed({
                            ablIndex.setExpanded(false)
                        },300)
                    }
                }
            }
        }
        edt_comment_content.setOnClickListener {
            PublishDialogLauncher.tryLaunch(this, supportFragmentManager, ugcVm, this, PublishContentType.TextPictureVideo, 9, "我来说几句") { dialog, title, content, imgs, video, videoInfo ->
                val mediaType: Int
                val mediaUrl: String?
                // Without a video the images are sent as the media URL
                if (TextUtils.isEmpty(video)) {
                    mediaType = 1
                    mediaUrl = imgs
                } else {
                    mediaType = 2
                    mediaUrl = video
                }
                // The comment is linked to this news item through sourceId, sourceTitle and
                // sourceType. The video size fields are null when no video info is returned.
                val bodyParam = BodyBuilder.build(mutableMapOf(
                        "sourceId" to newsId,
                        "sourceTitle" to newsDetail!!.title,
                        "sourceType" to Flow.TYPE_NEWS,
                        "content" to content,
                        "image" to imgs,
                        "mediaUrl" to mediaUrl,
                        "mediaType" to mediaType,
                        "title" to title,
                        "videoHeight" to videoInfo?.height,
                        "videoWidth" to videoInfo?.width
                ))
                ugcVm.addArticle(bodyParam).observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            toast("发布成功")
                            dialog.dismiss()
                            // Paging restarts at page 1, and loadFlowList(true) clears the list,
                            // so the new post appears in a fresh first page.
                            pageNum = 1
                            loadRefreshNum()
                            loadFlowList(true)
                        }
                        // On failure the dialog stays open and its publish button is re-enabled so
                        // the user can retry. Loading states are ignored.
                        ResourceState.Failure -> dialog.enablePublishButton()
                        else -> {
                        }
                    }
                })
            }
        }
        fl_comment_num.setOnClickListener {
            ablIndex.setExpanded(false)
        }
        loadData()
    }

    // Re-fetches the detail only to update the comment count and the like view, without reloading
    // the WebView content.
    fun loadRefreshNum(){
        ugcVm.getNewsDetail(newsId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    newsDetail = it.data!!
                    tv_comment_num.text = UgcStringUtil.getVisitString(newsDetail!!.commentNum)
                    viewCommentLike.bind(newsDetail!!, newsId, UgcVm.LIKE_TYPE_NEWS, ugcVm, this)
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after the activity's own teardown so it stops loading and
        // releases its resources.
        wv_detail.destroy()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadFlowList(false)
    }

    // A full reload: the detail and page 1 of the articles, with loadFlowList(true) replacing the
    // list.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        loadData()
    }

    // Builds the top bar by hand: a bold, one-line title in the centre, a back button that
    // finishes the activity, and a hidden right text view. QMUITopBarWrapper then swaps that text
    // view for a share icon.
    private fun setTitleBar() {
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.ugc_news_detail_title)
        titleView.visibility = View.VISIBLE
        // Long titles end in an ellipsis at half the screen width, e.g. 540 px on a 1080 px wide
        // screen.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // A failure to set the bar colour or the translucent status bar is only printed; the light
        // status bar mode below is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val builder = QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)
        // A tap before newsDetail has loaded does nothing. A missing or empty cover image is sent
        // as "".
        builder.replaceRightText2Image(ctx = this, img = toDrawable(R.drawable.ec_svg_share, this, R.color.c12)) {
            if (newsDetail == null) return@replaceRightText2Image
            ShareDialog.Builder(this)
                    .setId(newsId)
                    .setTitle(newsDetail!!.title)
                    .setDes("")
                    .setImgUrl(if (TextUtils.isEmpty(newsDetail!!.coverImg)) "" else newsDetail!!.coverImg)
                    .setShareType(3)
                    .create()
                    .show()
        }
    }


    // The loading image shown here is hidden by the WebChromeClient once the page finishes. The
    // detail request and the article request run separately, so either may finish first.
    private fun loadData(loadFlows: Boolean = true) {
        ivHtmlLoading.visibility = View.VISIBLE
        ugcVm.getNewsDetail(newsId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    newsDetail = it.data!!
                    // The HTML body is set again on every successful detail load, which includes
                    // each pull-to-refresh.
                    wv_detail.loadHtml(newsDetail!!.content)
                    tvNewsTitle.text = newsDetail!!.title
                    tvNewsTime.text = TimeUtil.getTimeFormat(newsDetail!!.publishTime)
                    tvNewsViewNum.text = "${newsDetail!!.viewNum}浏览"
                    tv_comment_num.text = UgcStringUtil.getVisitString(newsDetail!!.commentNum)
                    viewCommentLike.bind(newsDetail!!, newsId, UgcVm.LIKE_TYPE_NEWS, ugcVm, this)
                }
            }
        })
        if (loadFlows) {
            loadFlowList(true)
        }
    }

    // Requests page pageNum of the articles linked to this news id. isRefresh decides whether the
    // result replaces the list and ends the pull-to-refresh, or is appended and ends the
    // load-more.
    fun loadFlowList(isRefresh: Boolean) {
        ugcVm.loadArticles(pageNum, pageSize, newsId, Flow.TYPE_NEWS).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val response = it.data!!
                    // For example, a response with pageNum 2 and pages 3 gives pageNum 3, and 3 <=
                    // 3 keeps load-more open. With pageNum 3 of 3 the next value 4 exceeds pages,
                    // so no more data is shown.
                    pageNum = response.pageNum + 1
                    if (pageNum <= response.pages) {
                        loadMoreAdapter.setNoMoreData(false)
                    } else {
                        loadMoreAdapter.setNoMoreData(true)
                    }
                    if (isRefresh) {
                        // Clearing happens only after the response arrives, so the old rows stay
                        // visible while a refresh is in flight.
                        flowList.clear()
                        srlNewsDetail.finishRefresh()
                    } else {
                        loadMoreAdapter.finishLoadMore()
                    }
                    // Each returned item is marked as TYPE_FLOW and gets its articleId as jumpId
                    // before it enters the shared list.
                    response.list.forEach {
                        it.infoType = Flow.TYPE_FLOW
                        it.jumpId = it.articleId
                    }
                    flowList.addAll(response.list)
                    // The divider is kept only while there are rows. The count checks stop a
                    // second divider from being stacked on each page and remove it when the list
                    // is empty.
                    if (flowList.isEmpty()) {
                        if (rcvFlows.itemDecorationCount > 0) {
                            rcvFlows.removeItemDecorationAt(0)
                        }
                    } else {
                        if (rcvFlows.itemDecorationCount == 0) {
                            rcvFlows.addItemDecoration(RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL, QMUIDisplayHelper.dpToPx(8), resources.getColor(R.color.c8), true))
                        }
                    }
                    // The whole wrapper is refreshed so the empty view and the load-more footer
                    // re-evaluate against the new list size.
                    emptyWrapper.notifyDataSetChanged()
                }
                // Failure only stops the spinner. pageNum and flowList are left as they were, so
                // the next attempt requests the same page.
                ResourceState.Failure -> {
                    if (isRefresh) {
                        srlNewsDetail.finishRefresh()
                    } else {
                        loadMoreAdapter.finishLoadMore()
                    }
                }
            }
        })
    }
}
