/*
 * Shows a paged list of user reviews for one goods item, with a collapsible grid of review tags
 * above it that filters the list. Paging, refresh and list requests come from the inherited
 * ILoadMoreListDataUI members; this activity supplies the endpoint, the goodsId and tagId
 * parameters, the adapters and the status-layout changes. Every refresh, whether the first load or
 * a tag tap, reloads the tags through EcIndexVm before reloading the list. When tagId is 0, the
 * list total becomes both the count on the "全部" tag and the count in the title. The tag area's
 * height is computed after flex layout and animated between two lines and full height when
 * tvExpand is tapped.
 */
package cn.welverex.lzm.ec.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ILoadMoreListDataUI
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EvaluationTagAdapter
import cn.welverex.lzm.ec.adapter.UserEvaluationAdapter
import cn.welverex.lzm.ec.data.bean.EvaluationInfo
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.NoScrollFlexboxLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

import kotlinx.android.synthetic.main.ec_activity_user_evaluation.*

import java.lang.reflect.Type

/**
 * @description 用户评价列表
 * */

@Suppress("NAME_SHADOWING")
@Route(path = "/ec/EvaluationListAty")
class EvaluationListAty : BaseActivity(), ILoadMoreListDataUI<EvaluationInfo> {


    companion object {

        /**
         * Opens this screen through ARouter with the goodsId and startType extras that setup reads
         * back; passing "integral" as startOrderType switches both the list endpoint and the tag
         * request to their business variants.
         */
        fun lunch(context: Context, goodsId: Int, startOrderType: String) {
            val card = ARouterUtil.getARouter().build("/ec/EvaluationListAty")
            card.withInt("goodsId", goodsId)
            card.withString("startType", startOrderType)
            card.navigation(context)
        }
    }

    /**
     * Lazily created so the ViewModel is requested only when loadTags first runs, scoped to this
     * activity.
     */
    private val ecIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }

    private var goodsId = 0
    /**
     * 0 means unfiltered ("全部"); a tag tap sets it and triggers a refresh, and it is always sent
     * as the tagId parameter, so the unfiltered request carries tagId=0.
     */
    private var tagId = 0

    /**
     * Compared against "integral" by url and loadTags to choose between the two endpoint families.
     */
    private var startType = ""

    override lateinit var listVm: ListVm

    override var pageSize = 20

    override var pageNum = 1

    override var dataList = arrayListOf<EvaluationInfo>()

    override lateinit var listAdapter: RecyclerView.Adapter<*>

    override lateinit var loadMoreAdapter: LoadMoreAdapter<*>

    override val owner: LifecycleOwner
        get() = this

    /**
     * For example, startType "integral" gives "business/v1/ops/evaluations/contents"; any other
     * value gives "ec/v1/evaluations/contents".
     */
    override val url: String
        get() = if ("integral" == startType) "business/v1/ops/evaluations/contents" else "ec/v1/evaluations/contents"

    override val extraParams: Map<String, String>
        get() {
            return mapOf("goodsId" to goodsId.toString(), "tagId" to tagId.toString())
        }


    /**
     * Latest total from an unfiltered list response, used as usageNum of the synthetic "全部" tag
     * whenever the tags are rebuilt.
     */
    private var allCount: Int = 0

    private val tags = mutableListOf<EvaluationTagEntity>()

    /**
     * Its flexLines are read after layout to derive the collapsed and expanded heights of rvTags.
     */
    private val tagLayoutManager = NoScrollFlexboxLayoutManager(this)

    private val tagsAdapter by lazy { EvaluationTagAdapter(this, tags) }

    private val expandDrawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.mipmap.ec_icon_arrow_top) }
    private val shrinkDrawable: Drawable? by lazy { ContextCompat.getDrawable(this, R.drawable.ec_icon_arrow_bottom) }

    private var isExpand = false  //默认收起状态

    //标签列表展开和收起时的高度
    private var expandHeight = 0
    private var shrinkHeight = 0

    /**
     * Kept so a new toggle can cancel a running animation, and so the layout listener can skip
     * recomputing heights while rvTags is mid-animation.
     */
    private var expandAnimator: ObjectAnimator? = null

    /**
     * Runs on every global layout of rvTags, including frames produced by the height animation,
     * which is why it only acts when no animator is running.
     */
    private val tagLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val flexLines = tagLayoutManager.flexLines
            if (flexLines.size > 0) {
                if (expandAnimator == null || expandAnimator?.isRunning == false) {//动画stop 或者cancel可以认为是null
                    // 当行数大于2行时候显示展开
                    tvExpand.visibility = if (flexLines.size > 2) View.VISIBLE else View.GONE

                    // Assumes every line is as tall as the first. With 4 lines of 30px,
                    // expandHeight is 120 and shrinkHeight 60; with 1 line both are 30 and
                    // tvExpand is hidden.
                    expandHeight = flexLines[0].crossSize * flexLines.size
                    shrinkHeight = flexLines[0].crossSize * minOf(flexLines.size, 2)

                    // Duration 0 snaps rvTags to the height for the current isExpand state, so
                    // newly loaded tags settle without animation.
                    refreshTagsView(0)
                }
            }
        }
    }

    private lateinit var titleBar: QMUITopBarWrapper

    /**
     * listVm and both adapters are assigned before initLayout because initLayout ends by calling
     * loadData(true); setupRefreshLoadMore follows initLayout because the views it uses exist only
     * after setContentView.
     */
    override fun setup() {
        EventCollectUtil.onEventCount(this,"order_evaluation_list_page")
        goodsId = intent.getIntExtra("goodsId", 0)
        startType = intent.getStringExtra("startType")
        listAdapter = UserEvaluationAdapter(this, dataList)
        // The load-more footer asks for the next page with isRefresh false, so tags are not
        // reloaded while paging.
        loadMoreAdapter = LoadMoreAdapter(listAdapter, null, {
            loadData(false)
        })
        listVm = ViewModelProviders.of(this)[ListVm::class.java]

        initLayout()

        setupRefreshLoadMore()

        recyclerView.addItemDecoration(UserEvaluationAdapter.ItemDecoration(this))
    }

    /**
     * Builds a new LinearLayoutManager on each read rather than caching one.
     */
    override val layoutManager: RecyclerView.LayoutManager get() {
        return LinearLayoutManager(this)
    }

    /**
     * Looked up on each access, so it is only valid after initLayout has set the content view.
     */
    override val recyclerView: RecyclerView get() {
        return findViewById(R.id.recyclerView)
    }


    override val refreshLayout: SmartRefreshLayout get() {
        return srlEvaluation
    }


    /**
     * Builds the top bar by hand, wires the tag grid and its expand toggle, sets the status layout
     * to loading and starts the first load.
     */
    override fun initLayout() {
        setContentView(R.layout.ec_activity_user_evaluation)
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)//设置标题栏
        val titleTextId = R.string.title_activity_balance

        @DrawableRes val backImgId = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        @ColorRes val topBackColorId = cn.welverex.lzm.common.R.color.c11
        @ColorRes val titleColorId = cn.welverex.lzm.common.R.color.c1

        val ctx = this

        val titleView = TextView(ctx)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(titleTextId)
        titleView.visibility = View.VISIBLE
        // Capped at half the screen width and ellipsized at the end to one line, so a long title
        // cannot overlap the side views.
        titleView.maxWidth = ctx.getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backImageButton = QMUIAlphaImageButton(ctx)
        val backLP = RelativeLayout.LayoutParams(ctx.dp2px(40), ctx.dp2px(40))
        backLP.addRule(RelativeLayout.CENTER_VERTICAL)
        backImageButton.layoutParams = backLP
        backImageButton.scaleType = ImageView.ScaleType.FIT_XY
        backImageButton.setImageResource(backImgId)
        backImageButton.setOnClickListener { finish() }
        var padding = ctx.dp2px(10)
        backImageButton.setPadding(padding, padding, padding, padding)
        var id = cn.welverex.lzm.common.R.id.left_back_icon
        toolBar.addLeftView(backImageButton, id)

        // Hidden and empty, with a click listener that does nothing; it is created so
        // QMUITopBarWrapper receives all three views.
        val rightTextView = QMUIAlphaTextView(ctx)
        rightTextView.setTextColor(ContextCompat.getColor(ctx, titleColorId))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(ctx, 20), 0, QMUIDisplayHelper.dp2px(ctx, 15), 0)
        val lp2 = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        lp2.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {
        }
        id = cn.welverex.lzm.common.R.id.top_bar_right_text
        toolBar.addRightView(rightTextView, id, lp2)
        // A failure in the color lookup or the status-bar translucency is printed and ignored, so
        // the rest of the layout still runs.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, topBackColorId))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, topBackColorId))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)
        titleBar = QMUITopBarWrapper(backImageButton, titleView, rightTextView, toolBar)
        titleBar.centerTextVisibility = View.VISIBLE
        // Placeholder title; covertResponse replaces it with the version that includes the review
        // count once an unfiltered page arrives.
        titleBar.centerTextView.text = "用户评价"

        rvTags.layoutManager = tagLayoutManager
        rvTags.adapter = tagsAdapter
        // Stores the chosen tag before refreshing, so extraParams of the new request already carry
        // it; the refresh also reloads the tag list.
        tagsAdapter.currListener = { tagId ->
            this@EvaluationListAty.tagId = tagId
            loadData(true)
            EventCollectUtil.onEventCount(this@EvaluationListAty, "order_evaluation_list_tags_click")
        }
        rvTags.addItemDecoration(EvaluationTagAdapter.ItemDecoration())

        // Each tap flips the state and animates over 300 ms toward the matching stored height.
        tvExpand.onClick {
            isExpand = !isExpand
            refreshTagsView(300L)
        }

        // Maps the four state ids to child views and starts in loading; loadSuccess and loadFailed
        // switch states afterwards.
        statusLayout.setContentViewResId(R.id.recyclerView).setEmptyViewResId(R.id.rlEmpty).setErrorViewResId(R.id.rlLoadFailed).setLoadingViewResId(R.id.rlLoading).initWithState(StatusLayout.STATE_LOADING)

        // Registered before the first load so heights are computed as soon as the tags arrive and
        // are laid out.
        rvTags.viewTreeObserver.addOnGlobalLayoutListener(tagLayoutListener)
        loadData(true)

    }

    /**
     * Returns early when there is nothing to animate; otherwise it cancels any animation in
     * progress so only one animator changes the "height" of rvTags.
     */
    private fun startExpandAnimator(start: Int, end: Int, duration: Long) {
        if (start == end) return
        expandAnimator?.cancel()
        expandAnimator = ObjectAnimator.ofInt(rvTags, "height", start, end)
        expandAnimator?.duration = duration
        expandAnimator?.start()
    }


    /**
     * Acts only when the measured height differs from the target, so the label and arrow icon
     * change only when a height change is started. For example, collapsing from 120 to 60 sets
     * "展开" with the down arrow.
     */
    private fun refreshTagsView(duration: Long) {
        if (isExpand && rvTags.measuredHeight != expandHeight) {
            startExpandAnimator(rvTags.measuredHeight, expandHeight, duration)
            tvExpand.text = "收起"
            tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(expandDrawable, null, null, null)
        }
        if (!isExpand && rvTags.measuredHeight != shrinkHeight) {
            startExpandAnimator(rvTags.measuredHeight, shrinkHeight, duration)
            tvExpand.setCompoundDrawablesRelativeWithIntrinsicBounds(shrinkDrawable, null, null, null)
            tvExpand.text = "展开"
        }
    }

    /**
     * Tags are requested before the list, so the tag response may arrive before the list total is
     * known; covertResponse corrects the "全部" count afterwards.
     */
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            loadTags()
        }
        super.loadData(isRefresh)
    }

    override fun covertResponse(response: ListResponse<EvaluationInfo>): ListResponse<EvaluationInfo> {
        // Only unfiltered responses update allCount and the title, because a filtered total counts
        // only one tag.
        if (tagId == 0) {//tagId==0 时候总数就是 全部评论条数
            allCount = response.total
            //全部评价的tag usageNum 就等于评价总数
            if (tags.isNotEmpty()) {
                // Index 0 is the "全部" entry, because loadTags always inserts it first after
                // clearing.
                tags[0].usageNum = allCount
                tagsAdapter.notifyItemChanged(0)
            }

            //标题
            titleBar.centerTextView.text = "用户评价(${response.total})"
        }
        return super.covertResponse(response)
    }

    //获取标签
    private fun loadTags() {
        // The two branches differ only in the ViewModel call; both rebuild tags the same way.
        if ("integral" == startType) {
            ecIndexVm.loadUsagesEvaluationsTagsBus(goodsId).observe(this,
                    Observer { response ->
                        when (response.state) {
                            ResourceState.Success -> {
                                // Rebuilds from scratch so repeated refreshes do not duplicate
                                // tags; on the first load allCount may still be 0 here.
                                tags.clear()
                                // The synthetic "全部" entry always sits first, whether the response
                                // list is null, empty or filled.
                                tags.add(EvaluationTagEntity(0, 0, "全部", allCount))
                                response.data?.let {
                                    if (!it.isEmpty()) {
                                        tags.addAll(it)
                                    }
                                }
                                tagsAdapter.notifyDataSetChanged()
                            }

                            else -> {

                            }
                        }
                    })
        } else {
            ecIndexVm.loadUsagesEvaluationsTags(goodsId).observe(this,
                    Observer { response ->
                        when (response.state) {
                            // Non-success states are ignored, so the previously shown tags stay in
                            // place.
                            ResourceState.Success -> {
                                tags.clear()
                                tags.add(EvaluationTagEntity(0, 0, "全部", allCount))
                                response.data?.let {
                                    if (!it.isEmpty()) {
                                        tags.addAll(it)
                                    }
                                }
                                tagsAdapter.notifyDataSetChanged()
                            }

                            else -> {

                            }
                        }
                    })
        }
    }

    override fun onLoadMore(refreshlayout: RefreshLayout) {
        super.onLoadMore(refreshlayout)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        super.onRefresh(refreshLayout)
    }

    /**
     * An empty dataList after a successful load shows the empty view rather than an empty list.
     */
    override fun loadSuccess() {
        when {
            dataList.isEmpty() -> statusLayout.setState(StatusLayout.STATE_EMPTY)
            else -> statusLayout.setState(StatusLayout.STATE_CONTENT)
        }
    }

    /**
     * The message is not shown; only the error view is displayed.
     */
    override fun loadFailed(msg: String?) {
        statusLayout.setState(StatusLayout.STATE_ERROR)
    }

    override fun loading() {

    }

    /**
     * The TypeToken subclass keeps the generic argument, so the response can be parsed as
     * ListResponse of EvaluationInfo and not a raw list.
     */
    override val dataType: Type get() {
        return object : TypeToken<ListResponse<EvaluationInfo>>() {

        }.type
    }

    override val uiContext: Context
        get() = this

    override fun covertData(list: List<EvaluationInfo>): List<EvaluationInfo> {
        return super.covertData(list)
    }
}
