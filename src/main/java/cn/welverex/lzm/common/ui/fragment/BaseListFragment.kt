/*
 * Fragment base for paged lists that holds the page state, 10 items per page starting at page 1.
 * Its setup creates an empty list, builds the layout and then wires up refresh and load-more.
 */
package cn.welverex.lzm.common.ui.fragment

import android.content.Context

import cn.welverex.lzm.common.ui.IListDataUi

abstract class BaseListFragment<T> : BaseFragment, IListDataUi<T> {

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    override var pageSize = 10
    override var pageNum = 1

    override val uiContext: Context?
        get() = context

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }

}
