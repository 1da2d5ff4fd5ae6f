/*
 * Loads an activity's flows page by page through UgcVm and shows them in a RecyclerView.
 * flowAdapter is wrapped by loadMoreAdapter, which is wrapped by emptyWrapper. refreshData
 * restarts at page 1 and loadMore continues from pageNum, and both go through loadFlowList, which
 * fills flowList and updates the load-more state. A change in the SortSelectView also triggers a
 * refresh. setData builds the adapter chain but does not load anything itself.
 */
package cn.welverex.lzm.ugc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.UniversalFlowAdapter
import cn.welverex.lzm.ugc.data.dto.ActDetailBean
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.RecycleViewDivider
import cn.welverex.lzm.ugc.view.SortChangedListener
import cn.welverex.lzm.ugc.view.SortSelectView

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.wrapper.EmptyWrapper

/**
 * Paged list of flows for one activity. Nothing loads until setData supplies the activity; an
 * activity supplied before the view exists is set up and loaded in onViewCreated.
 */
class ActivityFlowListFragment :
    BaseFragment(R.layout.ugc_fragment_activity_flows) {
    /**
     * While null, loadFlowList does nothing.
     */
    private var actDetail: ActDetailBean? = null
    private lateinit var emptyWrapper: EmptyWrapper<*>
    private lateinit var flowAdapter: UniversalFlowAdapter
    private lateinit var loadMoreAdapter: LoadMoreAdapter<*>
    private lateinit var ugcVm: UgcVm
    /**
     * Handed to UniversalFlowAdapter in setData. loadFlowList clears and appends to this same
     * instance, then notifies emptyWrapper.
     */
    private var flowList = ArrayList<Flow>()
    private var sortType = SortSelectView.SORT_TIME
    private val pageSize = 10
    /**
     * This is the next 1-based page to request. A refresh resets it to 1, and each successful load
     * sets it to the returned pageNum + 1.
     */
    private var pageNum = 1
    override fun setup() {
        ugcVm = ViewModelProviders.of(this).get(UgcVm::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered on every view creation. A sort change stores the new type and reloads from
        // page 1.
        requireView().findViewById<SortSelectView>(R.id.sortSelectView)
            .setSortChangedListener(object : SortChangedListener {
                override fun onChange(sortType: Int) {
                    this@ActivityFlowListFragment.sortType = sortType
                    refreshData()
                }
            })
        // If the activity arrived while the view was null, setData skipped building the adapters,
        // so it runs again here and then page 1 is fetched.
        actDetail?.let { setData(it); refreshData() }
    }

    /**
     * The layout is used only to end its refresh animation. It is null when the call comes from a
     * sort change or from onViewCreated.
     */
    fun refreshData(srlActivityDetail: SmartRefreshLayout? = null) {
        pageNum = 1
        loadFlowList(srlActivityDetail, true)
    }

    fun loadMore(srlActivityDetail: SmartRefreshLayout?) {
        loadFlowList(srlActivityDetail, false)
    }

    private fun loadFlowList(srlActivityDetail: SmartRefreshLayout?, isRefresh: Boolean) {
        // Without a view, the RecyclerView and adapters that the result would update are not
        // there.
        view ?: return
        actDetail?.also {
            // the article type requested depends on the activity's type
            ugcVm.loadArticles(pageNum, pageSize, it.actId,
                if (it.type == 1) Flow.TYPE_INTER_ACT else Flow.TYPE_SIGN_UP_ACT, sortType)
                .observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> it.data!!.also {
                            // For example, a response with pageNum 2 and pages 3 gives 3 ≤ 3, so
                            // more data remains. A response with pageNum 3 gives 4 > 3, so no more
                            // data is flagged.
                            pageNum = it.pageNum + 1
                            if (pageNum <= it.pages) {
                                loadMoreAdapter.setNoMoreData(false)
                            } else {
                                loadMoreAdapter.setNoMoreData(true)
                            }
                            if (isRefresh) {
                                // The list is cleared only after a successful refresh, so a failed
                                // refresh keeps the old items on screen.
                                flowList.clear()
                                if (srlActivityDetail != null) {
                                    srlActivityDetail.finishRefresh()
                                }
                            } else {
                                loadMoreAdapter.finishLoadMore()
                            }
                            it.list.forEach { flow ->
                                flow.infoType = Flow.TYPE_FLOW
                                flow.jumpId = flow.articleId
                            }
                            flowList.addAll(it.list)
                            // The divider exists only while there are items. It is removed when
                            // the list is empty and added once otherwise, and the count checks
                            // stop it from being added twice.
                            if (flowList.isEmpty()) {
                                if (requireView().findViewById<RecyclerView>(R.id.rcvDiscussList).itemDecorationCount > 0) {
                                    requireView().findViewById<RecyclerView>(R.id.rcvDiscussList)
                                        .removeItemDecorationAt(0)
                                }
                            } else {
                                if (requireView().findViewById<RecyclerView>(R.id.rcvDiscussList).itemDecorationCount == 0) {
                                    requireView().findViewById<RecyclerView>(R.id.rcvDiscussList)
                                        .addItemDecoration(
                                            RecycleViewDivider(
                                                context,
                                                LinearLayoutManager.HORIZONTAL,
                                                QMUIDisplayHelper.dpToPx(8),
                                                resources.getColor(R.color.c8),
                                                true
                                            )
                                        )
                                }
                            }
                            // emptyWrapper is the adapter set on the RecyclerView, so changes are
                            // announced through it.
                            emptyWrapper.notifyDataSetChanged()
                        }
                        // Only the indicators are stopped here. pageNum and flowList stay as they
                        // were, so the next load-more asks for the same page again.
                        ResourceState.Failure -> {
                            if (isRefresh) {
                                srlActivityDetail?.finishRefresh()
                            } else {
                                loadMoreAdapter.finishLoadMore()
                            }
                        }
                    }
                })
        }
    }

    /**
     * Stores the activity and, when the view exists, builds the adapter chain. It triggers no
     * load, which is why onViewCreated calls refreshData afterwards.
     */
    fun setData(actDetail: ActDetailBean) {
        this.actDetail = actDetail
        view ?: return
        requireView().findViewById<RecyclerView>(R.id.rcvDiscussList).apply {
            layoutManager = LinearLayoutManager(this@ActivityFlowListFragment.context)
            flowAdapter = UniversalFlowAdapter(
                requireContext(),
                false,
                false,
                ugcVm,
                this@ActivityFlowListFragment,
                flowList
            ) { _, position ->
                emptyWrapper.notifyItemChanged(position)
            }
            // Load-more passes no SmartRefreshLayout; its own indicator is ended through
            // finishLoadMore.
            loadMoreAdapter = LoadMoreAdapter(flowAdapter) {
                loadMore(null)
            }
            // The resulting chain is emptyWrapper, then loadMoreAdapter, then flowAdapter.
            emptyWrapper = EmptyWrapper(loadMoreAdapter)
            val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.ugc_data_empty,
                requireView().findViewById(R.id.rcvDiscussList), false)
            emptyView.findViewById<ImageView>(R.id.iv_no_data)
                .setImageResource(R.mipmap.ugc_img_usernull)
            emptyWrapper.setEmptyView(emptyView)
            adapter = emptyWrapper

            // A zero change duration makes notifyItemChanged from the item callback redraw the row
            // without the default change animation.
            itemAnimator?.changeDuration = 0
        }
    }
}
