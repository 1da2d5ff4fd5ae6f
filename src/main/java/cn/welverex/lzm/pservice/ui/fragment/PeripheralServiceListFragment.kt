/*
 * Shows a paged list of peripheral service entries for one type id, fetched through PServiceVm
 * twenty at a time. Pull-to-refresh resets to page 1, and the load-more adapter's callback moves
 * to the next page. Both paths call the same loader, whose observer passes every result to
 * onPeripheralServiceList. mList is shared with the wrapped adapter, and mPageNum holds the page
 * being requested, which is rolled back when a request fails.
 */
package cn.welverex.lzm.pservice.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.PeripheralServiceAdapter
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceDetailEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.scwang.smartrefresh.layout.footer.ClassicsFooter

import kotlinx.android.synthetic.main.fragment_peripheral_service_list.*

/**
 * 周边服务列表fragment
 */
class PeripheralServiceListFragment : BaseFragment(R.layout.fragment_peripheral_service_list) {

    private lateinit var pServiceVm: PServiceVm
    // Sent with every request. setup reads it from the "type_id" argument and uses 0 when the
    // argument is absent.
    private var mTypeId = 0
    // Page being requested, where 1 is the first page.
    private var mPageNum = 1
    // This same list instance is given to PeripheralServiceAdapter, so changing it and notifying
    // loadMoreAdapter updates the rows.
    private val mList = ArrayList<PeripheralServiceDetailEntity>()
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>

    override fun setup() {
        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)
        arguments?.let {
            mTypeId = it.getInt("type_id", 0)
        }
        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(activity!!))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(context!!))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        smartRefreshLayout.setOnRefreshListener {
            mPageNum = 1
            loadPeripheralServiceList()
        }
        // The layout's own load-more is turned off, so paging runs only through LoadMoreAdapter.
        smartRefreshLayout.setEnableLoadMore(false)
        loadMoreAdapter = LoadMoreAdapter(PeripheralServiceAdapter(context!!, mList)) {
            // The page is increased before loading so the request asks for the next page. A
            // failure undoes the increase.
            mPageNum++
            loadPeripheralServiceList()
        }
        rcv.layoutManager = LinearLayoutManager(context)
        rcv.adapter = loadMoreAdapter
        loadPeripheralServiceList()
    }

    private fun loadPeripheralServiceList() {
        // The page size is fixed at 20, and the result is observed for this fragment's lifecycle.
        pServiceVm.loadPeripheralServiceList(mTypeId, mPageNum, 20)
                .observe(this, Observer {
                    // Only Success and Failure are handled here; any other state leaves the UI
                    // unchanged.
                    when (it.state) {
                        ResourceState.Success -> {
                            onPeripheralServiceList(true, it.data, it.message)
                        }
                        ResourceState.Failure -> {
                            onPeripheralServiceList(false, it.data, it.message)
                        }
                    }
                })
    }

    /**
     * 处理周边服务列表加载结果
     */
    private fun onPeripheralServiceList(success: Boolean, list: ListResponse<PeripheralServiceDetailEntity>?, msg: String?) {
        // Both loading indicators are stopped for every result, whether it succeeded or failed.
        smartRefreshLayout.finishRefresh()
        loadMoreAdapter.finishLoadMore()
        if (success && list != null) {
            // A total of 0 shows the empty view and returns before mList is touched.
            if (list.total == 0) {
                viewDataEmpty.visibility = View.VISIBLE
                viewDataFailure.visibility = View.GONE
                return
            }
            viewDataEmpty.visibility = View.GONE
            viewDataFailure.visibility = View.GONE
            // Page 1 or lower replaces the list, as after a refresh; later pages are appended to
            // it.
            if (list.pageNum <= 1) {
                mList.clear()
                mList.addAll(list.list)
            } else {
                mList.addAll(list.list)
            }
            // An empty page ends paging. For example, if page 4 comes back with no items, no more
            // load-more requests are made.
            loadMoreAdapter.setNoMoreData(list.list == null || list.list.isEmpty())
            loadMoreAdapter.notifyDataSetChanged()
        } else {
            // Steps back the page advanced by load-more so that the next attempt retries it. For
            // example, if page 3 fails, mPageNum returns to 2.
            if (mPageNum > 1) mPageNum--
            if (mList.size == 0) {
                viewDataEmpty.visibility = View.GONE
                viewDataFailure.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Stores typeId under "type_id", which is the key setup reads.
         */
        fun newInstance(typeId: Int): PeripheralServiceListFragment {
            val fragment = PeripheralServiceListFragment()
            val bundle = Bundle()
            bundle.putInt("type_id", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
