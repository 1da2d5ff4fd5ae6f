/*
 * Builds a square screen with a horizontal strip of topic categories, one pinned recommendation
 * card and a paged vertical feed that supports pull-to-refresh and load-more. initView wires the
 * refresh layout, adapters and lists, and loadData starts the first fetch. fetchData(true) reloads
 * categories, the recommendation and the first feed page; fetchData(false) appends the next feed
 * page. pageNum, refreshCount, flowList and firstLoad persist across calls, so a refresh must
 * reset pageNum to 1 before fetching, which the refresh listener does.
 */
package cn.welverex.lzm.ugc.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.TopicCategoryAdapter
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.dto.FeedCategory
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.horizontal.HorizontalSpringBackLayout
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.FixedFlowView
import cn.welverex.lzm.ugc.view.RecycleViewDivider

import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class SquareFragment : LateInitFragment() {

    private var needAutoRefresh = false
    /**
     * First item of the last successful recommendations response; null when that list was empty or
     * the request failed.
     */
    private var recommend: Flow? = null
    private var refreshListener: OnRefreshListener? = null
    /**
     * Passed to loadFlows and rotated after each successful refresh: with topPoolList.pages = 3 it
     * goes 1, 2, 3, 1.
     */
    internal var refreshCount = 1
    private var pageSize = 12
    /**
     * Next feed page to request; incremented after every successful feed load and reset to 1 on
     * pull-to-refresh.
     */
    internal var pageNum = 1
    private lateinit var categoryAdapter: TopicCategoryAdapter
    private val topicCategories = ArrayList<FeedCategory>()
    /**
     * Shared with UniversalFlowAdapter, so it is mutated in place and the adapter is notified
     * afterwards.
     */
    internal val flowList = ArrayList<Flow>()
    /**
     * Suppresses the "updated" tip on the first successful feed load.
     */
    internal var firstLoad=true

    /**
     * Scoped to this fragment, so every fetch reuses the same view model.
     */
    private val ugcVm: UgcVm by lazy {
        ViewModelProviders.of(this).get(UgcVm::class.java)
    }
    /**
     * Wraps the feed adapter and calls back into fetchData(false) when more items are needed.
     */
    private lateinit var loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>

    override fun getLayoutId() = R.layout.ugc_fragment_square

    /**
     * The first fetch runs as a refresh with pageNum still at its initial value of 1.
     */
    override fun loadData() {
        fetchData(true)
    }

    override fun initView() {
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setRefreshHeader(LzmRefreshHeader(activity!!))
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        // Paging comes from LoadMoreAdapter's callback, not from the refresh layout.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
        // pageNum is reset before fetchData so the refresh requests page 1, and the outside
        // listener is told first.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            refreshListener?.onRefresh()
            pageNum = 1
            fetchData(true)
        }
        categoryAdapter = TopicCategoryAdapter(activity!!, topicCategories)
        loadMoreAdapter = LoadMoreAdapter(UniversalFlowAdapter(activity!!, false, true, ugcVm, this, flowList),
                resources.getColor(R.color.c9), {
            fetchData(false)
        })

        requireView().findViewById<RecyclerView>(R.id.rcvTopic).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            addItemDecoration(TopicCategoryAdapter.ItemDecoration())
            adapter = categoryAdapter
        }
        // Threshold is 40dp, or 100 when no activity is attached; the more-topics screen opens
        // only if the category total exceeded the six shown.
        requireView().findViewById<HorizontalSpringBackLayout>(R.id.srhTopic).onOverScroll(activity?.dp2px(40) ?: 100) {
            if (categoryAdapter.hasMore) {
                ARouterUtil.navigation("/discovery/TopicsMoreActivity")
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rcv).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, QMUIDisplayHelper.dpToPx(8),
                    resources.getColor(R.color.c9)))
            adapter = loadMoreAdapter
            // A zero change duration stops the item change animation when feed rows are updated.
            itemAnimator?.changeDuration = 0
        }
    }

    /**
     * Does nothing until content is shown; it expands the app bar and stops any fling before
     * jumping to the top, then autoRefresh runs the refresh listener.
     */
    fun scrollToTop() {
        if (!rootView.contentViewShowed) {
            return
        }
        (requireView().findViewById<AppBarLayout>(R.id.ablIndex)).setExpanded(true)
        (requireView().findViewById<RecyclerView>(R.id.rcv)).stopScroll()
        (requireView().findViewById<RecyclerView>(R.id.rcv)).scrollToPosition(0)
        (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)).autoRefresh()
    }

    private fun fetchData(isRefresh: Boolean) {
        if (isRefresh) {
            // Requests six categories; hasMore is true only when total exceeds 6, e.g. total 9
            // gives true.
            ugcVm.loadCategories(1, 6).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        showContent()
                        val resp = it.data!!
                        // Cleared before the check so an empty response leaves the strip empty and
                        // hidden.
                        topicCategories.clear()
                        when {
                            resp.list.isNotEmpty() -> {
                                requireView().findViewById<RecyclerView>(R.id.rcvTopic).visibility = View.VISIBLE
                                topicCategories.addAll(resp.list)
                            }
                            else -> {
                                requireView().findViewById<RecyclerView>(R.id.rcvTopic).visibility = View.GONE
                            }
                        }
                        categoryAdapter.hasMore = (it.data?.total ?: 0) > 6
                        categoryAdapter.notifyDataSetChanged()
                    }
                    ResourceState.Failure -> showError()
                }
            })
            // Up to 100 recommendations are requested, but only the first is shown.
            ugcVm.loadRecommends(1, 100).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        showContent()
                        val resp = it.data!!
                        if (resp.list.size > 0) {
                            requireView().findViewById<FixedFlowView>(R.id.fixedFlowLayout).visibility = View.VISIBLE
                            recommend = resp.list[0]
                            requireView().findViewById<FixedFlowView>(R.id.fixedFlowLayout).refreshContent(recommend!!, ugcVm, this@SquareFragment)
                        } else {
                            requireView().findViewById<FixedFlowView>(R.id.fixedFlowLayout).visibility = View.GONE
                            recommend = null
                        }
                    }
                    ResourceState.Failure -> {
                        showError()
                        // showError runs either way; the card is hidden only if content is already
                        // on screen.
                        if (isShowContent) {
                            requireView().findViewById<FixedFlowView>(R.id.fixedFlowLayout).visibility = View.GONE
                        }
                        recommend = null
                    }
                }
            })
        }
        // Each call observes a new LiveData from the view model, so every fetch registers its own
        // observer.
        ugcVm.loadFlows(pageNum, pageSize, refreshCount).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    showContent()
                    val resp = it.data!!
                    // Size before appending, so only the new range is notified: 12 existing plus
                    // 12 loaded gives notifyItemRangeInserted(12, 12).
                    val beforeSize = flowList.size
                    // pageNum is advanced before the comparison, so after loading page 3 of 3 it
                    // becomes 4, which exceeds pages and marks no more data.
                    pageNum++
                    if (pageNum <= resp.infoFlowList.pages) {
                        loadMoreAdapter.setNoMoreData(false)
                    } else {
                        loadMoreAdapter.setNoMoreData(true)
                    }
                    // A refresh rebuilds the list: at most one pinned item first, then the page's
                    // items added below.
                    if (isRefresh) {
                        flowList.clear()
                        // Put the first pinned item at the top
                        if (resp.topPoolList.list.isNotEmpty()) {
                            flowList.add(resp.topPoolList.list[0])
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        // Rotation only advances on refresh, so load-more calls keep sending the
                        // same refreshCount.
                        if (refreshCount < resp.topPoolList.pages) {
                            refreshCount++
                        } else {
                            refreshCount = 1
                        }
                    } else {
                        loadMoreAdapter.finishLoadMore()
                    }
                    flowList.addAll(resp.infoFlowList.list)
                    if (isRefresh) {
                        loadMoreAdapter.notifyDataSetChanged()
                    } else {
                        // Load-more only inserts the appended range, while a refresh redraws the
                        // whole list.
                        loadMoreAdapter.notifyItemRangeInserted(beforeSize, flowList.size - beforeSize)
                    }

                    // The tip counts the whole list including the pinned item, e.g. 1 pinned plus
                    // 12 gives 13; it fades out over two seconds and is then hidden.
                    if (isRefresh && !firstLoad){
                        if(flowList.isNotEmpty()){
                            requireView().findViewById<TextView>(R.id.viewTip).text="已为您更新${flowList.size}条内容"
                            requireView().findViewById<View>(R.id.viewTip).alpha=1f
                            requireView().findViewById<View>(R.id.viewTip).visibility=View.VISIBLE
                            requireView().findViewById<View>(R.id.viewTip).animate()
                                    .alpha(0f)
                                    .setInterpolator(AccelerateInterpolator())
                                    .setDuration(2000)
                                    .setListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            requireView().findViewById<View>(R.id.viewTip).visibility=View.GONE
                                        }
                                    })
                        }
                    }
                    // Cleared after any successful feed load, whether refresh or load-more.
                    firstLoad=false

                }
                ResourceState.Failure -> {
                    showError()
                    // The spinners are stopped only when content is already shown; otherwise the
                    // error view replaces the screen.
                    if (isShowContent) {
                        if (isRefresh) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                        } else {
                            loadMoreAdapter.finishLoadMore()
                        }
                    }
                }
            }
        })
    }

    /**
     * The listener is called at the start of each pull-to-refresh, before any data is requested.
     */
    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.refreshListener = listener
    }

}
