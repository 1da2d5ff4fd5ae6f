/*
 * Shows one goods group as a two-column staggered grid that loads page by page. setup reads the
 * group id from the arguments that getInstance builds. It wraps MallGoodsAdapter in a
 * LoadMoreAdapter whose footer callback asks for the next page, sets up the status layout and
 * starts the first load. loadData builds the group's goods URL, observes ListVm's result, converts
 * it to GoodsInfo, then replaces or extends dataList. It also switches the status layout between
 * content, empty and error. pageNum is the shared paging cursor: it moves forward before each
 * request and can be rolled back when a load-more fails.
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
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.MallGoodsAdapter
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.ui.FoodShopActivity
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

class MallGoodsFragment : BaseFragment() {


    companion object{
        /**
         * Stores groupId under the same "ec_goods_group" key that setup reads back; no "mall_type"
         * is put here, so instances made this way open the goods detail screen on click.
         */
        fun getInstance(groupId: Int): MallGoodsFragment {
            val fragment = MallGoodsFragment()
            val bundle = Bundle()
            bundle.putInt("ec_goods_group", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Sent as the page size in ListParams; pageNum starts at 1 and goes back to 1 on every
     * refresh.
     */
    var pageSize = 10

    var pageNum = 1

    var groupId = 0

    /**
     * True only when the arguments hold "mall_type" equal to 1; it chooses which screen an item
     * click opens.
     */
    private var isFood = false

    override fun setup() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        groupId = arguments?.getInt("ec_goods_group", 0) ?: 0
        // A missing bundle or key falls back to 2, so the default is the non-food path.
        isFood = (arguments?.getInt("mall_type", 2) ?: 2) == 1
        // The adapter gets this same list instance, so loadData edits it in place and then
        // notifies listAdapter instead of replacing it.
        dataList = ArrayList()

        val goodsAdapter = MallGoodsAdapter(requireActivity(), dataList)
        goodsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener{
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                val info = goodsAdapter.datas!![position]
                if (isFood){
                    FoodShopActivity.lunch(requireActivity(),info.shopId,info.goodsId)
                }else{
                    GoodsDetailActivity.lunch(requireActivity(),info.goodsId)
                }
            }
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        // The footer callback asks for the next page and passes the SmartRefreshLayout, so that
        // layout's load-more state is finished too.
        listAdapter = LoadMoreAdapter(goodsAdapter){
            loadData(requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods), false)
        }

        // Item change animations run with zero duration, so notified changes redraw at once.
        requireView().findViewById<RecyclerView>(R.id.rv_goods).itemAnimator?.changeDuration = 0


        requireView().findViewById<RecyclerView>(R.id.rv_goods).layoutManager = layoutManager

        requireView().findViewById<RecyclerView>(R.id.rv_goods).adapter = listAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_goods).addItemDecoration(MallGoodsAdapter.ItemDecoration())

        // Starts in the loading state; loadData later moves it to content, empty or error.
        requireView().findViewById<StatusLayout>(R.id.slEcGoods).setContentViewResId(R.id.rv_goods).setLoadingViewResId(R.id.rlLoading).setEmptyViewResId(R.id.rlNoData).setErrorViewResId(R.id.rlLoadFailure).initWithState(StatusLayout.STATE_LOADING)

       // The first load passes no refresh layout, so only listAdapter and the status layout react
       // to it.
       loadData(isRefresh = true)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setHeaderHeight(Const.REFRESH_HEADER_HEIGHT)
        // Pull-to-refresh and the layout's own load-more are switched off, so paging comes only
        // from the LoadMoreAdapter footer and full refreshes come from reloadData.
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.srlGoods).setEnableLoadMore(false)

    }


    lateinit var listVm: ListVm

    lateinit var dataList : ArrayList<GoodsInfo>

    lateinit var listAdapter :LoadMoreAdapter<*>



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.ec_fragment_mall_goods, container, false)
    }

    /**
     * Example: with pageNum 2, a load-more requests page 3 and a refresh requests page 1.
     */
    fun loadData(refreshLayout: RefreshLayout? = null, isRefresh: Boolean) {
        pageNum = if (isRefresh) 1 else pageNum + 1

        var listParams = ListParams( pageSize, pageNum,null)
        val url = "ec/v2/product/groups/{groupId}/goods".replace("{groupId}", groupId.toString())
        // This flag is local to each call, so it tracks whether this request has succeeded at
        // least once before a failure arrives.
        var pageShown = false
        // The observer is tied to the fragment's lifecycle and may see several states; only
        // Success and Failure are handled.
        listVm.loadData(url, listParams, true).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    pageShown = true

                    val lastSize = dataList.size
                    // the raw data arrives as generic maps, so round-trip it through JSON into GoodsInfo
                    val data = gson.toJson(it.data)
                    val listType = object : TypeToken<ListResponse<GoodsInfo>>(){}.type
                    val list: ListResponse<GoodsInfo> = gson.fromJson(data,listType)


                    // A refresh clears the old items and resets both no-more flags before the new
                    // page is added.
                    if (isRefresh) {
                        refreshLayout?.finishRefresh()
                        dataList.clear()
                        refreshLayout?.setNoMoreData(false)
                        listAdapter.setNoMoreData(false)
                    } else {
                        refreshLayout?.finishLoadMore()
                        listAdapter.finishLoadMore()
                    }
                    // Example: with 25 items at 10 per page, pages is 3, so after page 3 the
                    // footer is told there is no more data.
                    if (pageNum >= list.pages) {
                        listAdapter.setNoMoreData(true)
                        refreshLayout?.setNoMoreData(true)
                    }

                    dataList.addAll(list.list)
                    if (isRefresh) {
                        listAdapter.notifyDataSetChanged()
                    } else {
                        // Only the new range is announced: with 20 items already shown and 10
                        // returned, positions 20 to 29 are inserted.
                        listAdapter.notifyItemRangeInserted(lastSize, list.list.size)
                    }

                   // An empty result on the first page shows the no-data view.
                   requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(if (dataList.isEmpty()) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT)
                }
                ResourceState.Failure -> {
                   // A failed refresh replaces the whole list area with the error view; a failed
                   // load-more keeps the items already shown.
                   if (isRefresh) {
                       requireView().findViewById<StatusLayout>(R.id.slEcGoods).setState(StatusLayout.STATE_ERROR)
                   } else {
                       // Rolls pageNum back unless this request already succeeded, so the next
                       // footer request asks for the same page again.
                       if (!pageShown) pageNum--
                       refreshLayout?.finishLoadMore()
                       listAdapter.finishLoadMore()
                   }
                }
                else -> {
                }
            }
        })
    }

    fun reloadData() {
        // Skips the reload when the fragment has no context, since loadData needs the fragment's
        // view.
        if (null == context) {
            return
        }
        loadData(isRefresh = true)
    }
}
