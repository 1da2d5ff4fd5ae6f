/*
 * Shows one goods group as a paged two-column grid with pull-to-refresh and scroll-triggered
 * load-more. setup wires the list, status layout and refresh header, then calls loadData, which
 * asks MemberVm for a page of 20 and observes the result. onGoodsData then replaces or appends the
 * items and sets the footer's no-more-data flag. pageNum is shared between these calls, and the
 * adapter's timeUp and destroy calls follow onResume and onPause.
 */
package cn.welverex.lzm.member.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.IntegralGoodsAdapter
import cn.welverex.lzm.member.data.bean.IntegralGoodsEntity
import cn.welverex.lzm.member.data.bean.IntegralGoodsFromEnum
import cn.welverex.lzm.member.data.bean.ListResponse
import cn.welverex.lzm.member.ui.vm.MemberVm
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

class IntegralGoodsFragment : BaseFragment() {
    private lateinit var memberVm: MemberVm
    private lateinit var mAdapter: IntegralGoodsAdapter
    var groupId: Int = 0
    /**
     * Page last requested: reset to 1 on refresh, raised by one on load-more, and lowered again if
     * that load-more fails. For example, with pages 1–2 shown, load-more asks for 3, and a failure
     * sets it back to 2.
     */
    var pageNum: Int = 1
    lateinit var listAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>

    override fun setup() {
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        groupId = arguments?.getInt("ec_goods_group", 0) ?: 0

        mAdapter = IntegralGoodsAdapter(requireContext(), IntegralGoodsFromEnum.recommend)
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // Paging runs through this wrapper's listener, since SmartRefreshLayout's own load-more is
        // turned off below. Passing the refresh layout here lets onGoodsData finish it.
        listAdapter = LoadMoreAdapter(mAdapter, loadMoreListener = { loadData(requireView().findViewById(R.id.srlGoods),false) })
        // With a change duration of 0, item change updates redraw without a cross-fade.
        requireView().findViewById<RecyclerView>(R.id.rv_goods).itemAnimator?.changeDuration = 0
        requireView().findViewById<RecyclerView>(R.id.rv_goods).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.rv_goods).adapter = listAdapter
        // Start in the loading state until the first page arrives
        requireView().findViewById<StatusLayout>(R.id.slEcGoods).setContentViewResId(R.id.rv_goods)
                .setLoadingViewResId(R.id.rlLoading)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)
        // Passes no refresh layout; the finishRefresh call inside the observer covers the header.
        loadData(null,true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setRefreshHeader(LzmRefreshHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setRefreshFooter(ClassicsFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setOnRefreshListener {
            loadData(null,true)
        }
    }
    override fun onResume() {
        super.onResume()
        mAdapter.timeUp()
    }
    override fun onPause() {
        super.onPause()
        mAdapter.destroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ec_fragment_mall_goods, container, false)
    }

    /**
     * Each call gets a new LiveData from memberVm and adds an observer to it, owned by this
     * fragment.
     */
    fun loadData(refreshLayout: RefreshLayout? = null,isRefresh:Boolean) {
        pageNum = if (isRefresh) 1 else pageNum + 1
        val result = memberVm.loadIntegralGoodsListV2(groupId, pageNum, 20)

        result.observe(this, Observer {
            // Runs for every state the result emits, not only Success and Failure.
            requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).finishRefresh()
            when (it.state) {
                ResourceState.Success -> onGoodsData(it.data, refreshLayout)

                ResourceState.Failure -> {
                    // Rolling back makes the next load-more request the same page again.
                    if (!isRefresh) pageNum -= 1
                    // A first page that fails leaves nothing to show but the error.
                    else if (mAdapter.itemCount == 0) requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(StatusLayout.STATE_ERROR)
                    listAdapter.finishLoadMore()
                }
                else -> {
                }
            }
        })
    }

    private fun onGoodsData(data: ListResponse<IntegralGoodsEntity>?, refreshLayout: RefreshLayout? = null) {
        data?.let {
            // A null list counts as content; only a non-null list of size 0 shows the empty view.
            requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(if (it.list?.size == 0) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT)
            refreshLayout?.finishRefresh()
            // The response's own pageNum, not isRefresh, decides whether to replace or append.
            if (it.pageNum == 1) {
                refreshLayout?.setNoMoreData(false)
                mAdapter.refreshData(it.list ?: arrayListOf())
            } else mAdapter.addData(it.list ?: arrayListOf())
            // Paging stops when the reported page count equals this page; e.g. pages=3 and
            // pageNum=3 means no more data, while pages=3 and pageNum=2 keeps load-more on.
            if (it.pages == it.pageNum) {
                listAdapter.finishLoadMore()
                listAdapter.setNoMoreData(true)
            } else {
                listAdapter.finishLoadMore()
                listAdapter.setNoMoreData(false)
            }

        }
    }

    fun reloadData(){

        // loadData uses requireView, so reloading is skipped while the fragment has no context.
        if (context == null)
            return
        loadData(null,true)
    }

    companion object {
        fun getInstance(groupId: Int): IntegralGoodsFragment {
            val fragment = IntegralGoodsFragment()
            val bundle = Bundle()
            // Same key and type that setup reads, where a missing value falls back to group 0.
            bundle.putInt("ec_goods_group", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
