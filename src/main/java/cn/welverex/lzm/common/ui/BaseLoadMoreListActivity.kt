package cn.welverex.lzm.common.ui

import android.content.Context

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter

/**
 * 由 [LoadMoreAdapter] 在列表末尾加载下一页的列表页面，
 * 与 [cn.welverex.lzm.common.ui.fragment.BaseLoadMoreListFragment] 对应。
 */
abstract class BaseLoadMoreListActivity<T> : BaseActivity(), ILoadMoreListDataUI<T> {

    override var pageSize = 10
    override var pageNum = 1

    override val uiContext: Context?
        get() = this

    /**
     * Wraps listAdapter, so it is first read after initLayout has assigned listAdapter. Reaching
     * the footer loads the next page.
     */
    override val loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder> by lazy {
        LoadMoreAdapter(listAdapter) { loadData(false) }
    }

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }
}
