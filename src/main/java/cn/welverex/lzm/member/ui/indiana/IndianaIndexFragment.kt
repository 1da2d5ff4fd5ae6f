/*
 * Shows one page of treasure-hunt goods filtered by a status value, on top of BaseListFragment,
 * which reads the url, extraParams, dataType and views declared here and calls back into
 * covertData, loadSuccess, loadFailed and loading. The status comes from the "status" argument
 * that getInstance puts on the router postcard. It is sent with each request, copied onto every
 * loaded bean, and picks the adapter mode. Each callback switches the StatusLayout between
 * loading, empty, error and content. onResume, onPause and onDestroy forward to the adapter, and
 * onResume also reloads the list.
 */
package cn.welverex.lzm.member.ui.indiana

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.BottomSpacesItemDecoration
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.indiana.IndianaIndexAdapter
import cn.welverex.lzm.member.data.bean.IndianaIndexBean

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.fragment_indiana_index.view.*

import java.lang.reflect.Type
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 积分夺宝列表子Fragment
 */
@Route(path = "/member/IndianaIndexFragment")
class IndianaIndexFragment : BaseListFragment<IndianaIndexBean>(R.layout.fragment_indiana_index) {
    companion object {
        private const val STATUS_KEY = "status"
        /**
         * Creates the fragment through the router so the status argument is attached; the safe
         * cast returns null if navigation yields anything other than a Fragment.
         */
        fun getInstance(context: Context,status: Int):Fragment?{
            val postcard = ARouterUtil.getARouter().build("/member/IndianaIndexFragment")
            postcard.withInt(STATUS_KEY,status)
            return postcard.navigation(context) as? Fragment
        }
    }

    override lateinit var dataList: ArrayList<IndianaIndexBean>
    /**
     * listAdapter and listVm are assigned in initLayout; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    override lateinit var listVm: ListVm

    /**
     * Falls back to 1 only when there is no arguments bundle; a bundle without the key gives
     * Bundle.getInt's default of 0.
     */
    private val status:Int by lazy { arguments?.getInt(STATUS_KEY) ?:1 }
    /**
     * Built once, on first access in initLayout, holding the dataList reference of that moment;
     * status 2 passes true as the adapter's third argument.
     */
    private val adapter: IndianaIndexAdapter by lazy { IndianaIndexAdapter(requireContext(),dataList,status==2) }
    /**
     * The getter creates a new LinearLayoutManager on every read.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(requireContext())
    override val recyclerView: RecyclerView get() = requireView().recyclerView
    override val refreshLayout: SmartRefreshLayout get() = requireView().refreshLayout
    override val owner: LifecycleOwner get() = this
    override val extraParams: Map<String, String> get() = mapOf("status" to status.toString(),"isEntrance" to "0")
    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime so Gson can build
     * ListResponse<IndianaIndexBean> rather than a raw type.
     */
    override val dataType: Type get() = object : TypeToken<ListResponse<IndianaIndexBean>>() {}.type

    override fun initLayout() {
        listVm=ViewModelProviders.of(this).get(ListVm::class.java)
        // The page starts in the loading state until the first callback switches it.
        requireView().statusLayout
            .setEmptyViewResId(R.id.rlNoData)
            .setErrorViewResId(R.id.rlLoadFailure)
            .setContentViewResId(R.id.refreshLayout)
            .setLoadingViewResId(R.id.rlLoading)
            .initWithState(StatusLayout.STATE_LOADING)
        listAdapter =adapter
        requireView().recyclerView.addItemDecoration(BottomSpacesItemDecoration(requireContext(), 10))
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment becomes visible again, then lets the adapter resume.
        loadData(true)
        adapter.resume()
    }

    override fun onPause() {
        super.onPause()
        adapter.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.destroy()
    }

    /**
     * Stamps this fragment's status onto each bean and returns the same list instance, so an empty
     * list comes back empty and unchanged.
     */
    override fun covertData(list: List<IndianaIndexBean>): List<IndianaIndexBean> {
        for (bean in list) {
            bean.status = status
            bean.dataTime
        }
        return list
    }

    override fun loadSuccess() {
        // A successful load with no items shows the empty view, e.g. a first page of zero goods;
        // any item shows the list.
        if (dataList.isNullOrEmpty()){
            requireView().statusLayout.state=StatusLayout.STATE_EMPTY
        }else{
            requireView().statusLayout.state=StatusLayout.STATE_CONTENT
        }
    }

    override fun loadFailed(msg: String?) {
        // An error or loading view replaces the screen only when nothing is shown yet, so a failed
        // or running refresh keeps existing items visible.
        if (dataList.isNullOrEmpty()){
            requireView().statusLayout.state=StatusLayout.STATE_ERROR
        }
    }

    override fun loading() {
        if (dataList.isNullOrEmpty()){
            requireView().statusLayout.state=StatusLayout.STATE_LOADING
        }
    }

    override val url: String get() = "business/ops/treasure/v1/goods"

}
