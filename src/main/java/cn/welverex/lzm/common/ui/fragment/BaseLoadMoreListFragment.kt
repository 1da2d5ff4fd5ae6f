/*
 * Paged list fragment whose RecyclerView uses a LoadMoreAdapter wrapped around the list adapter,
 * so reaching the footer calls loadData(false). The refresh layout handles only pull-to-refresh.
 * loadData observes the view model's result, decodes it as a ListResponse, moves pageNum forward
 * unless this was the last page, and then replaces or appends dataList before notifying the
 * adapter. Loading and failure states go to loading and loadFailed.
 */
package cn.welverex.lzm.common.ui.fragment

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.IListDataUi
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

abstract class BaseLoadMoreListFragment<T> : BaseListFragment<T>, IListDataUi<T> {

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Built on first access, which happens when setupRefreshLoadMore assigns the adapter.
     */
    val loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder> by lazy {
        createLoadMoreAdapter(this)
    }

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }

    override fun setupRefreshLoadMore() {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = loadMoreAdapter
        refreshLayout.setOnRefreshLoadMoreListener(this)

        // Load-more on the refresh layout is turned off because the adapter footer drives paging.
        // A missing context throws at uiContext!!, and the catch then leaves the layout's defaults
        // in place.
        try {
            refreshLayout.setRefreshHeader(LzmRefreshHeader(uiContext!!))
            refreshLayout.setEnableLoadMore(false)
            refreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        } catch (e: Exception) {
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
            doRefresh()
        }

        listVm.loadData(url, ListParams(pageSize, pageNum, extraParams)).observe(owner, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The old size is taken before the list changes, so the inserted range starts
                    // at the old end.
                    val size = dataList.size
                    // The data is written back to JSON and parsed again with dataType, so the
                    // generic T gets its concrete type.
                    val response = gson.fromJson<ListResponse<T>>(
                        gson.toJson(it.data),
                        dataType
                    )
                    // For example, requesting page 3 of 3 gives lastPage true, and pageNum stays
                    // at 3. Requesting page 2 of 5 moves pageNum to 3.
                    val lastPage = pageNum >= response.pages
                    if (!lastPage) {
                        pageNum = response.pageNum + 1
                    }
                    covertResponse(response)

                    if (isRefresh) {
                        refreshLayout.finishRefresh()
                        // Old items are cleared only on success, so a failed refresh keeps the
                        // current list.
                        dataList.clear()
                    } else {
                        refreshLayout.finishLoadMore()
                        loadMoreAdapter.finishLoadMore()
                    }

                    // The footer is told whether more pages remain.
                    loadMoreAdapter.setNoMoreData(lastPage)
                    dataList.addAll(covertData(response.list))

                    if (isRefresh) {
                        loadMoreAdapter.notifyDataSetChanged()
                    } else {
                        // For example, 20 old items plus 10 new ones gives
                        // notifyItemRangeInserted(20, 10).
                        loadMoreAdapter.notifyItemRangeInserted(size, dataList.size - size)
                    }
                    loadSuccess()
                }
                ResourceState.Loading -> {
                    loading()
                }
                ResourceState.Failure -> {
                    // A failure ends whichever indicator was running. pageNum is not moved
                    // forward, so a retry asks for the same page again.
                    if (isRefresh) {
                        refreshLayout.finishRefresh()
                    } else {
                        loadMoreAdapter.finishLoadMore()
                    }
                    loadFailed(it.message)
                }
            }
        })
    }
}

/**
 * Wraps [IListDataUi.listAdapter] of [ui]; reaching the footer loads the next page.
 */
internal fun <T> createLoadMoreAdapter(ui: IListDataUi<T>): LoadMoreAdapter<out RecyclerView.ViewHolder> {
    // The callback always passes false, so each footer trigger appends the next page.
    return LoadMoreAdapter(ui.listAdapter) { ui.loadData(false) }
}
