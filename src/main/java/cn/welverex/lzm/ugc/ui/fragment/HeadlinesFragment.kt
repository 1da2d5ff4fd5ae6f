/*
 * Shows a paged list of headline entries inside a pull-to-refresh layout. fetchData asks UgcVm for
 * page pageNum of size pageSize and observes the result. It then replaces or extends the headlines
 * list that HeadlineAdapter2 reads, and tells the wrapping LoadMoreAdapter whether more pages
 * remain. Pull-to-refresh resets pageNum to 1, while the adapter's callback asks for the next
 * page. scrollToTop refreshes at once when already at the top; otherwise it scrolls up and sets
 * needAutoRefresh, which the scroll listener consumes when scrolling stops at position 0.
 */
package cn.welverex.lzm.ugc.ui.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.HeadlineAdapter2
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.RecycleViewDivider
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.ugc_fragment_headlines.*

/**
 * 主页-头条页面
 */
class HeadlinesFragment : LateInitFragment() {

    // pageNum is the next page to request and advances only after a successful load.
    private var pageSize = 10
    private var pageNum = 1

    // Set by scrollToTop when it starts a smooth scroll, so the refresh waits until the list
    // reaches the top.
    private var needAutoRefresh = false

    // Shared with HeadlineAdapter2; fetchData changes it and then notifies the adapter.
    internal val headlines = ArrayList<DiscoveryEntity>()

    override fun getLayoutId(): Int {
        return R.layout.ugc_fragment_headlines
    }

    override fun loadData() {
        fetchData(true)
    }

    override fun initView() {
        srlRoot.setRefreshHeader(LzmRefreshHeader(context!!))
        // Paging comes from LoadMoreAdapter's callback rather than from the refresh layout.
        srlRoot.setEnableLoadMore(false)
        srlRoot.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        srlRoot.setOnRefreshListener {
            pageNum = 1
            fetchData(true)
        }

        rcvHeadLines.layoutManager = LinearLayoutManager(context)
        rcvHeadLines.adapter = headlineAdapter

        rcvHeadLines.itemAnimator?.changeDuration = 0
        rcvHeadLines.addItemDecoration(RecycleViewDivider(context!!, LinearLayoutManager.HORIZONTAL, QMUIDisplayHelper.dpToPx(8), resources.getColor(R.color.c9)))

        rcvHeadLines.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (needAutoRefresh) {
                        // The cast holds because initView installs a LinearLayoutManager.
                        if ((rcvHeadLines.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 0) {
                            needAutoRefresh = false
                            srlRoot.autoRefresh()
                        }
                    }
                }
            }
        })
    }

    fun scrollToTop() {
        if (!rootView.contentViewShowed) {
            return
        }
        if (rcvHeadLines != null && srlRoot != null) {
            val manager = rcvHeadLines.layoutManager
            // A layout manager that is not linear counts as being at the top, so the list
            // refreshes.
            if ((manager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0 == 0) {
                srlRoot.autoRefresh()
            } else {
                rcvHeadLines.smoothScrollToPosition(0)
                needAutoRefresh = true
            }
        }
    }

    // Built on first use in initView; its callback asks for the next page through
    // fetchData(false).
    private val headlineAdapter: LoadMoreAdapter<HeadlineAdapter2.HeadlineBaseViewHolder> by lazy {
        LoadMoreAdapter(
            HeadlineAdapter2(
                context!!, ugcVm, this, headlines
            ), resources.getColor(R.color.c9)
        ) { fetchData(false) }
    }

    internal val ugcVm: UgcVm by lazy {
        ViewModelProviders.of(this).get(UgcVm::class.java)
    }

    internal fun fetchData(isRefresh: Boolean) {
        ugcVm.loadHeadlines(pageNum, pageSize).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    showContent()
                    val response = it.data!!
                    // Taken before rows are added, so the insert notice covers only the new rows.
                    val startIndex = headlines.size
                    // Example: with response.pages = 3, loading page 3 moves pageNum to 4, which
                    // exceeds 3, so the adapter is marked as having no more data.
                    pageNum++
                    if (pageNum <= response.pages) {
                        // 还有下一页
                        headlineAdapter.setNoMoreData(false)
                    } else {
                        // 已加载完所有数据
                        headlineAdapter.setNoMoreData(true)
                    }

                    if (isRefresh) {
                        headlines.clear()
                        srlRoot.finishRefresh()
                    } else {
                        headlineAdapter.finishLoadMore()
                    }

                    // 卡片类型(type == 3)只在有内容时保留
                    val temp = ArrayList<DiscoveryEntity>()
                    // Entries of type 3 are kept only when their discoveries list is non-empty;
                    // every other type passes.
                    response.list.forEach {
                        val check =
                            if (it.type == 3) {
                                !it.discoveries.isNullOrEmpty()
                            } else {
                                true
                            }
                        if (check) {
                            temp.add(it)
                        }
                    }
                    headlines.addAll(temp)


                    // 刷新列表
                    if (isRefresh) {
                        headlineAdapter.notifyDataSetChanged()
                    } else {
                        // Example: 10 existing rows plus 8 kept entries notify an insertion of 8
                        // rows starting at index 10.
                        headlineAdapter.notifyItemRangeInserted(startIndex, headlines.size - startIndex)
                    }
                }

                // pageNum stays unchanged, so the next attempt requests the same page.
                ResourceState.Failure -> {
                    showError()
                    if (isRefresh) {
                        srlRoot.finishRefresh()
                    } else {
                        headlineAdapter.finishLoadMore()
                    }
                }
            }
        })
    }

}
