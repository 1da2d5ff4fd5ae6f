/*
 * Shows the food shops of one type in a RecyclerView inside a StatusLayout, which switches between
 * content, loading, empty and failure views. setup reads the type, gets the view model, attaches a
 * preload adapter and asks for the first load. loadData observes the view model's shop data for
 * that type. On success it turns the payload into ShopInfo objects, attaches a new ShopsAdapter
 * over dataList, refills that list and picks the empty or content state. Load-more calls only
 * close the refresh indicators, so no further pages are ever requested.
 */
package cn.welverex.lzm.ec.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.ShopsAdapter
import cn.welverex.lzm.ec.adapter.ShopsPreloadAdapter
import cn.welverex.lzm.ec.data.bean.ShopInfo
import cn.welverex.lzm.ec.ui.FoodShopActivity
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.util.ArrayList

/**
 *  周边美食店铺
 */

class FoodShopsFragment: BaseFragment(){

    companion object {
        /**
         * The type is stored under the "type" key, which setup reads back.
         */
        fun getInstance(type: Int): FoodShopsFragment {
            val fragment = FoodShopsFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    // vm
    lateinit var ecIndexVm: EcIndexVm

    // list adapter
    lateinit var listAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder>
    /**
     * This same list is handed to every ShopsAdapter and read by the click handler, so it is
     * refilled in place rather than replaced.
     */
    lateinit var dataList: ArrayList<ShopInfo>

    // data
    var pageSize = 10
    var pageNum = 1
    var type = 1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_shops, container, false)
    }

    override fun setup(){

        // Falls back to 1 when there are no arguments or the key is absent.
        this.type = arguments?.get("type") as Int? ?: 1
        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)
        dataList = ArrayList()

        view!!.findViewById<StatusLayout>(R.id.slShops)
            .setContentViewResId(R.id.rvShops)
            .setLoadingViewResId(R.id.rlLoading)
            .setEmptyViewResId(R.id.rlNoData)
            .setErrorViewResId(R.id.rlLoadFailure)
            .initWithState(StatusLayout.STATE_CONTENT)

        // The preload adapter fills the list until the first successful load replaces it.
        listAdapter = LoadMoreAdapter(ShopsPreloadAdapter(requireContext()))
        listAdapter.setNoMoreData(true)

        view!!.findViewById<RecyclerView>(R.id.rvShops).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rvShops).adapter  = listAdapter

        loadData(isRefresh = true)

    }

    // 加载数据
    fun loadData(refreshLayout: RefreshLayout? = null, isRefresh: Boolean) {
        if (isRefresh) {
            refreshLayout?.finishLoadMore()
        } else {
            // Load-more path: it closes every indicator, marks no more data and returns without
            // asking the view model.
            refreshLayout?.finishLoadMore()
            refreshLayout?.setNoMoreData(true)
            refreshLayout?.finishRefresh()
            return
        }

        // Each call adds another observer, tied to this fragment's lifecycle, to the data returned
        // for the current type.
        ecIndexVm.getMoreShop(type).observe(this,
            Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        // Converting to JSON and back turns the untyped data into a typed
                        // List<ShopInfo>.
                        var shopInfoList: List<ShopInfo> = gson.fromJson(gson.toJson(it.data), object : TypeToken<List<ShopInfo>>() {}.type)
                        refreshLayout?.finishRefresh()
                        // 设置适配器
                        var shopsAdapter = ShopsAdapter(requireContext(), dataList)
                        shopsAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                            override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
                                // The position is used directly as an index into dataList, the
                                // list this adapter shows.
                                val bean: ShopInfo = dataList[position]
                                FoodShopActivity.lunch(requireActivity(), bean.shopId)
                            }

                            override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {
                                return false
                            }

                        })

                        // Every success builds and attaches a fresh wrapper, replacing the
                        // previous adapter.
                        listAdapter = LoadMoreAdapter(shopsAdapter)
                        view!!.findViewById<RecyclerView>(R.id.rvShops).adapter = listAdapter
                        listAdapter.setNoMoreData(true)
                        // The list is refilled after the adapter is attached, and
                        // notifyDataSetChanged then redraws it.
                        dataList.clear()
                        dataList.addAll(shopInfoList)
                        listAdapter.notifyDataSetChanged()
                        // For example, zero shops returned gives STATE_EMPTY, and any shop gives
                        // STATE_CONTENT.
                        view!!.findViewById<StatusLayout>(R.id.slShops).setState(if (dataList.isEmpty()) StatusLayout.STATE_EMPTY else StatusLayout.STATE_CONTENT)
                    }
                    // On failure only the refresh indicator stops, and the status view stays as it
                    // was; other states are ignored.
                    ResourceState.Failure -> refreshLayout?.finishRefresh()
                    else -> {}
                }
            })

    }


    /**
     * 重新加载数据
     */
    fun reloadData() {
        // Skips loading when the fragment is detached, since the success handler calls
        // requireContext.
        if (context == null) return
        loadData(isRefresh = true)
    }


}
