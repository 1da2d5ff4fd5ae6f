/*
 * Supplies IListDataUi with a page size of 10, a first page of 1 and this activity as context,
 * then builds the list in setup.
 */
package cn.welverex.lzm.common.ui

import android.content.Context

/**
 * 列表页面的基类，与 [cn.welverex.lzm.common.ui.fragment.BaseListFragment] 对应。
 * 分页、刷新和加载更多由 [IListDataUi] 完成，子类提供列表控件、接口地址和数据类型。
 */
abstract class BaseListActivity<T> : BaseActivity(), IListDataUi<T> {

    override var pageSize = 10
    override var pageNum = 1

    override val uiContext: Context?
        get() = this

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }
}
