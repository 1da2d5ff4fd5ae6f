/*
 * Shows the goods of one group in a two-column staggered grid and loads them page by page. Paging
 * is driven by the LoadMoreAdapter footer, not by SmartRefreshLayout, whose refresh and load-more
 * gestures are turned off. loadData shares pageNum, dataList and listAdapter across calls: it
 * picks the page, requests it through ListVm, then replaces or appends items and updates the
 * StatusLayout. setup must run before loadData or reloadData, because it creates listVm, dataList
 * and listAdapter.
 */
package cn.welverex.lzm.ec.ui.fragment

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
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.getGson
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.GoodsAdapter
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.ui.FoodShopActivity

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class FoodGoodsFragment : BaseFragment() {

    lateinit var dataList: ArrayList<GoodsInfo>
    var groupId: Int = 0

    lateinit var listAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>
    var pageSize = 10
    var pageNum = 1
    lateinit var listVm: ListVm

    override fun setup() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        // A missing argument gives group 0.
        groupId = arguments?.getInt("ec_goods_group", 0) ?: 0
        arguments?.getInt("mall_type", 2)

        dataList = arrayListOf()
        // The wrapped GoodsAdapter holds the same dataList instance, so changes made in loadData
        // are what both adapters show.
        listAdapter = LoadMoreAdapter(
                subAdapter = GoodsAdapter(requireContext(), dataList).apply {
                    setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                            // Uses the click position directly as an index into dataList.
                            dataList[position].let {
                                FoodShopActivity.lunch(requireActivity(), it.shopId, it.goodsId)
                            }
                        }

                        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                            return false
                        }
                    })
                }, loadMoreListener = {
            // load the next page when the list footer is reached
            loadData(requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods), false)
        }
        )
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        // A zero change duration turns off the item-change animation.
        requireView().findViewById<RecyclerView>(R.id.rv_goods).itemAnimator?.changeDuration = 0
        requireView().findViewById<RecyclerView>(R.id.rv_goods).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rv_goods).adapter = listAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_goods).addItemDecoration(GoodsAdapter.ItemDecoration())
        requireView().findViewById<StatusLayout>(R.id.slEcGoods)
                .setContentViewResId(R.id.rv_goods)
                .setLoadingViewResId(R.id.rlLoading)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)

        // The first load passes no refreshLayout, so every refreshLayout call in that load is
        // skipped.
        loadData(isRefresh = true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).run {
            setRefreshFooter(ClassicsFooter(requireContext()))
            setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
            setEnableRefresh(false)
            setEnableLoadMore(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_goods, container, false)
    }

    /**
     * A refresh resets pageNum to 1; otherwise pageNum goes up before the request, for example
     * from 3 to 4.
     */
    fun loadData(refreshLayout: RefreshLayout? = null, isRefresh: Boolean) {
        pageNum = if (isRefresh) 1 else pageNum + 1

        listVm.loadData(
                url = "ec/v2/product/groups/{groupId}/goods".replace("{groupId}", groupId.toString()),
                params = ListParams(pageSize, pageNum, null)
        ).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    // Captured before appending so the insert notification starts at the old end;
                    // with 10 items and a 10-item page, rows 10 to 19 are announced.
                    val firstPosition = dataList.size
                    // Converts the untyped resource.data back into a typed ListResponse by
                    // serializing it to JSON and parsing it again.
                    val response = getGson().fromJson<ListResponse<GoodsInfo>>(getGson().toJson(resource.data), object : TypeToken<ListResponse<GoodsInfo>>() {}.type)

                    // A refresh empties the list and clears both no-more flags before the new page
                    // is added.
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                        dataList.clear()
                        refreshLayout?.setNoMoreData(false)
                        listAdapter.setNoMoreData(false)
                    } else {
                        refreshLayout?.finishLoadMore()
                        listAdapter.finishLoadMore()
                    }
                    // Stops the footer once the last page is reached; with pages = 3 it stops
                    // after page 3, and an empty result with pages = 0 stops at page 1.
                    if (pageNum >= response.pages) {
                        refreshLayout?.setNoMoreData(true)
                        listAdapter.setNoMoreData(true)
                    }
                    dataList.addAll(response.list)
                    if (isRefresh) {
                        listAdapter.notifyDataSetChanged()
                    } else {
                        listAdapter.notifyItemRangeInserted(firstPosition, response.list.size)
                    }

                    // An empty list after the update shows the no-data view; otherwise the grid is
                    // shown.
                    requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(if (dataList.isEmpty()) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT)
                }
                ResourceState.Loading -> {
                }
                ResourceState.Failure -> {
                    // A failed refresh shows the error view even when items are already listed.
                    if (isRefresh) {
                        requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(StatusLayout.STATE_ERROR)
                    } else {
                        // Undoes the earlier increment so the next load-more asks for the same
                        // page again; for example, 4 falls back to 3.
                        pageNum--
                        refreshLayout?.finishLoadMore()
                        listAdapter.finishLoadMore()
                    }
                }
            }
        })
    }

    /**
     * Returns when the fragment has no context, so it is safe to call while detached; otherwise it
     * reloads from page 1.
     */
    fun reloadData() {
        if (context == null) return
        loadData(isRefresh = true)
    }

    companion object {
        /**
         * Puts groupId under "ec_goods_group", the key setup reads.
         */
        fun getInstance(groupId: Int): FoodGoodsFragment {
            val fragment = FoodGoodsFragment()

            val bundle = Bundle()
            bundle.putInt("ec_goods_group", groupId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
