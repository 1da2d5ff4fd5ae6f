/*
 * Drives a paged list screen. A SmartRefreshLayout pull-to-refresh or load-more gesture calls
 * loadData, which asks listVm for one page and observes the result under owner. On success the
 * data is parsed into a ListResponse, the page counter advances, and dataList is either replaced
 * or extended before the adapter is notified. Implementers supply the views, url, adapter and the
 * loading, loadSuccess and loadFailed callbacks, and call setupRefreshLoadMore before the first
 * gesture.
 */
package cn.welverex.lzm.common.ui

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.lang.reflect.Type

interface IListDataUi<T> : OnRefreshLoadMoreListener {
    var listVm: ListVm
    val refreshLayout: SmartRefreshLayout
    val layoutManager: RecyclerView.LayoutManager
    val recyclerView: RecyclerView
    val extraParams: Map<String, String>?

    /**
     * 接口地址
     */
    val url: String

    /**
     * 页号
     */
    var pageNum: Int

    /**
     * 页容量
     */
    var pageSize: Int

    /**
     * 上下文
     */
    val uiContext: Context?

    /**
     * 所有者
     */
    val owner: LifecycleOwner

    /**
     * 列表数据源
     */
    var dataList: ArrayList<T>

    var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    /**
     * 数据类型
     */
    val dataType: Type

    /**
     * 请求之前的回调
     */
    fun doRefresh() {}

    /**
     * 转换响应数据
     */
    fun covertResponse(response: ListResponse<T>): ListResponse<T> {
        return response
    }

    fun covertData(list: List<T>): List<T> {
        return list
    }

    /**
     * 初始化列表样式
     */
    fun initLayout()

    /**
     * 加载数据
     */
    fun loadData(isRefresh: Boolean) {
        // A refresh restarts at page 1 before the request is built, so the ListParams below
        // carries the reset page number.
        if (isRefresh) {
            pageNum = 1
            doRefresh()
        }
        listVm.loadData(url, ListParams(pageSize, pageNum, extraParams)).observe(owner, Observer { t ->
            when (t.state) {
                ResourceState.Success -> {
                    // Size before appending; it is the start position for the insert notification
                    // in the load-more case.
                    val oldCount = dataList.size
                    // t.data is written back to JSON and parsed with dataType, because T is erased
                    // at runtime and only dataType tells gson the element class.
                    val response = gson.fromJson<ListResponse<T>>(gson.toJson(t.data), dataType)
                    // The next page becomes the server's pageNum plus one; when pageNum is not
                    // below pages, e.g. 3 of 3 pages, pageNum stays put and load-more is marked as
                    // finished.
                    val hasNoMoreData = if(pageNum < response.pages) {
                        pageNum = response.pageNum + 1
                        false
                    }else{
                        true
                    }

                    covertResponse(response)

                    // The old rows are cleared only after a successful refresh, so a failed
                    // refresh leaves the current list on screen.
                    if (isRefresh) {
                        refreshLayout.finishRefresh()
                        dataList.clear()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    refreshLayout.setNoMoreData(hasNoMoreData)
                    dataList.addAll(covertData(response.list))
                    if (isRefresh) {
                        listAdapter.notifyDataSetChanged()
                    } else {
                        // Only the appended range is reported, e.g. 20 old rows plus 10 new gives
                        // notifyItemRangeInserted(20, 10).
                        listAdapter.notifyItemRangeInserted(oldCount, dataList.size - oldCount)
                    }
                    loadSuccess()
                }
                ResourceState.Loading -> loading()
                // The header or footer animation is still ended so the layout can take the next
                // gesture; dataList and pageNum stay unchanged, so the next load-more asks for the
                // same page.
                ResourceState.Failure -> {
                    if (isRefresh) {
                        refreshLayout.finishRefresh()
                    } else {
                        refreshLayout.finishLoadMore()
                    }
                    loadFailed(t.message)
                }
            }
        })
    }

    fun loading()
    fun loadSuccess()
    fun loadFailed(msg: String?)

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData(false)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageNum = 1
        loadData(true)
    }

    fun setupRefreshLoadMore(){
        // Attaches layoutManager and listAdapter to recyclerView and registers this object as the
        // listener for both refresh and load-more.
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter
        refreshLayout.setOnRefreshLoadMoreListener(this)
        try {
            refreshLayout.setRefreshHeader(LzmRefreshHeader(uiContext!!))
            refreshLayout.setRefreshFooter(ClassicsFooter(uiContext))
            refreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        } catch (e: Exception) {
        }
    }
}
