/*
 * Shows a paged list of service news for the menu id passed in the arguments. setup reads that id,
 * wires pull-to-refresh to reset the page to 1 and the adapter's load-more callback to advance it,
 * then loads the first page. loadServiceNews picks the Ylh or regular view-model request from the
 * feature config and passes only Success and Failure results to onServiceNews. onServiceNews stops
 * the refresh animations, replaces or appends items in the shared mList, and toggles the empty and
 * failure views.
 */
package cn.welverex.lzm.pservice.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.ServiceNewsAdapter
import cn.welverex.lzm.pservice.data.dto.ServiceNewsEntity
import cn.welverex.lzm.pservice.ui.vm.PServiceVm
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import kotlinx.android.synthetic.main.fragment_service_news.*

/**
 * 服务信息
 */
class ServiceNewsFragment : BaseFragment(R.layout.fragment_service_news) {
    private lateinit var pServiceVm: PServiceVm
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>
    private var mMenuId: Int = 0
    // Resolved on first use, which is the initial loadServiceNews call at the end of setup.
    private val featureConfigService: FeatureConfigService by lazy {
        // 通过路由获取宿主实现，找不到时直接报错
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
            ?: throw IllegalStateException("没有找到" + HostHelper::class.java.simpleName + "的实现类")
        helper.featureConfigService()
    }

    override fun setup() {
        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        arguments?.apply {
            // Stays 0 when the fragment was built without newInstance.
            mMenuId = getInt("menu_id", 0)
        }

        smartRefreshLayout.setRefreshHeader(LzmRefreshHeader(activity!!))
        smartRefreshLayout.setRefreshFooter(ClassicsFooter(context!!))
        smartRefreshLayout.setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)//设置header高度，单位dp
        //下拉刷新
        smartRefreshLayout.setOnRefreshListener {
            mPageNum = 1
            loadServiceNews()
        }

        //上拉加载更多
        smartRefreshLayout.setEnableLoadMore(false)
        // The inner adapter shares mList, so later changes to mList appear once loadMoreAdapter is
        // notified.
        loadMoreAdapter = LoadMoreAdapter(ServiceNewsAdapter(context!!, mList)) {
            mPageNum++
            loadServiceNews()
        }
        rcv.layoutManager = LinearLayoutManager(context)
        rcv.adapter = loadMoreAdapter

        loadServiceNews()
    }

    companion object {
        fun newInstance(menuId: Int): ServiceNewsFragment = ServiceNewsFragment().apply {
            arguments = Bundle().apply {
                putInt("menu_id", menuId)
            }
        }
    }

    private var mPageNum = 1
    private val mList: MutableList<Any> = ArrayList()

    private fun loadServiceNews() {
        // States other than Success and Failure are ignored, so only finished requests touch the
        // UI.
        val observer = Observer<Resource<ListResponse<ServiceNewsEntity>>> { res ->
            when (res.state) {
                ResourceState.Success -> onServiceNews(true, res.data, res.message)
                ResourceState.Failure -> onServiceNews(false, res.data, res.message)
                else -> {
                }
            }
        }
        if (featureConfigService.isYlh()) {
            // Page size is fixed at 20 for both request paths.
            pServiceVm.loadYlhServiceNews(mMenuId, mPageNum, 20).observe(this, observer)
        } else {
            pServiceVm.loadServiceNews(mMenuId, mPageNum, 20).observe(this, observer)
        }
    }

    private fun onServiceNews(
        success: Boolean, listResponse: ListResponse<ServiceNewsEntity>?, msg: String?
    ) {
        // Both indicators are finished because this one handler serves both refresh and load-more.
        smartRefreshLayout.finishRefresh()
        smartRefreshLayout.finishLoadMore()

        if (success && listResponse != null) {
            // A total of 0 shows the empty view but leaves mList as it was.
            if (listResponse.total == 0) {
                viewDataEmpty.visibility = View.VISIBLE
                viewDataFailure.visibility = View.GONE
            } else {
                viewDataEmpty.visibility = View.GONE
                viewDataFailure.visibility = View.GONE
                // The page number comes from the response. Page 1 from a refresh replaces the
                // list, and page 2 or later is appended.
                if (listResponse.pageNum <= 1) {
                    mList.clear()
                    mList.addAll(listResponse.list)
                } else {
                    mList.addAll(listResponse.list)
                }
                // The list ends only when a page comes back empty. With a total of 25, page 2
                // brings 5 items and paging stays open. Page 3 then returns nothing and ends it.
                loadMoreAdapter.setNoMoreData(listResponse.list.isNullOrEmpty())
                loadMoreAdapter.notifyDataSetChanged()
            }
        } else {
            // This undoes the increment so a retry asks for the same page again. If page 3 fails,
            // mPageNum goes back to 2. The failure view appears only while no items have been
            // loaded.
            if (mPageNum > 1) mPageNum--
            if (mList.size == 0) {
                viewDataEmpty.visibility = View.GONE
                viewDataFailure.visibility = View.VISIBLE
            }
        }
    }
}
