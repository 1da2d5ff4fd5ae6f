/*
 * A variant of the paged list where the next page is signalled through loadMoreAdapter instead of
 * the layout's footer. setupRefreshLoadMore attaches loadMoreAdapter to recyclerView and turns off
 * the layout's own load-more, so only pull-to-refresh comes from the SmartRefreshLayout. loadData
 * follows the parent's request, parse and page-advance path, but reports the finish and
 * no-more-data states to the adapter and notifies it instead of listAdapter.
 */
package cn.welverex.lzm.common.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

interface ILoadMoreListDataUI<T> : IListDataUi<T> {
    val loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>


    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            pageNum = 1
            doRefresh()
        }
        listVm.loadData(url, ListParams(pageSize, pageNum, extraParams))
            .observe(owner, Observer { t ->
                when (t.state) {
                    ResourceState.Success -> {
                        val oldCount = dataList.size
                        val response = gson.fromJson<ListResponse<T>>(gson.toJson(t.data), dataType)
                        val hasNoMoreData = if(pageNum < response.pages) {
                            pageNum = response.pageNum + 1
                            false
                        }else{
                            true
                        }

                        covertResponse(response)

                        if (isRefresh) {
                            refreshLayout.finishRefresh()
                            dataList.clear()

                        } else {
                            refreshLayout.finishLoadMore()
                            // After a next-page success both the layout and the adapter's own
                            // load-more indicator are ended.
                            loadMoreAdapter.finishLoadMore()
                        }
                        // No-more-data goes to the adapter rather than the layout, because the
                        // layout's load-more is disabled in setupRefreshLoadMore.
                        loadMoreAdapter.setNoMoreData(hasNoMoreData)
                        dataList.addAll(covertData(response.list))
                        if (isRefresh) {
                            // loadMoreAdapter is notified here because it is the adapter attached
                            // to recyclerView; oldCount marks where the new rows start.
                            loadMoreAdapter.notifyDataSetChanged()
                        } else {
                            loadMoreAdapter.notifyItemRangeInserted(oldCount,dataList.size - oldCount)
                        }
                        loadSuccess()
                    }
                    ResourceState.Loading -> loading()
                    ResourceState.Failure -> {
                        if (isRefresh) {
                            refreshLayout.finishRefresh()
                        } else {
                            // A failed next-page load ends the adapter's indicator, and dataList
                            // and pageNum stay unchanged, so the same page is requested again.
                            loadMoreAdapter.finishLoadMore()
                        }
                        loadFailed(t.message)
                    }
                }
            })
    }

    override fun setupRefreshLoadMore() {
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = loadMoreAdapter
        refreshLayout.setOnRefreshLoadMoreListener(this)
        try {
            refreshLayout.setRefreshHeader(LzmRefreshHeader(uiContext!!))
            // The layout's load-more gesture is turned off and no footer is set, so the layout
            // only handles pull-to-refresh.
            refreshLayout.setEnableLoadMore(false)
            refreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        } catch (e: Exception) {
        }
    }
}
