/*
 * Shows the records for one goods id as a refreshable list with loading, empty and error states.
 * The overrides configure the inherited list loading: the request url, goodsId sent as an extra
 * parameter, and the TypeToken type used to parse the response. initLayout() wires up the view
 * model, the adapter and the StatusLayout, then asks for the first load. The loading, loadSuccess
 * and loadFailed callbacks switch the StatusLayout according to whether any records are held.
 */
package cn.welverex.lzm.member.ui.fragment

import android.graphics.Rect
import android.view.View

import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.TreasureRecordAdapter
import cn.welverex.lzm.member.data.bean.TreasureRecordBean

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

class TreasureGoodsRecordFragment(goodsId: Int) : BaseListFragment<TreasureRecordBean>(R.layout.member_fragment_treasure_goods_record) {

    constructor() : this(0)

    // Kept in the arguments, so a page that is restored after the activity is recreated shows the
    // same goods.
    init {
        arguments = bundleOf("goodsId" to goodsId)
    }

    /**
     * Read from the arguments. The no-argument constructor stores 0.
     */
    val goodsId: Int
        get() = requireArguments().getInt("goodsId")

    override lateinit var listVm: ListVm

    /**
     * Each read builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    override val recyclerView: RecyclerView
        get() = view!!.findViewById(R.id.recyclerView)
    override val refreshLayout: SmartRefreshLayout
        get() = view!!.findViewById(R.id.slRoot)

    /**
     * Must be assigned before initLayout() runs, because the adapter is built from it and reading
     * an unset lateinit property throws.
     */
    override lateinit var dataList: java.util.ArrayList<TreasureRecordBean>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    override val url: String
        get() = "business/ops/treasure/v1/records"
    override val owner: LifecycleOwner
        get() = this

    override val dataType: Type
        get() = object : TypeToken<ListResponse<TreasureRecordBean>>() {}.type

    override val extraParams: Map<String, String>?
        get() = mapOf("goodsId" to goodsId.toString())

    override fun initLayout() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        recyclerView.addItemDecoration(ItemDecoration())

        listAdapter = TreasureRecordAdapter(dataList)

        // Starts in the loading state. The callbacks below move it to content, empty or error.
        view!!.findViewById<StatusLayout>(R.id.slOrders).setEmptyViewResId(R.id.rlEmpty)
                .setErrorViewResId(R.id.rlLoadFailed)
                .setContentViewResId(R.id.recyclerView)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)

        loadData(true)
    }

    fun reload() {
        if (isAdded and !isDetached) loadData(true)
    }

    override fun loadSuccess() {
        if (dataList.isEmpty()) view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_EMPTY) else view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_CONTENT)
    }

    /**
     * When records are already shown, a failed refresh leaves them visible instead of switching to
     * the error view. The same empty check in loading() keeps the loading view away while a
     * non-empty list refreshes.
     */
    override fun loadFailed(msg: String?) {
        if (dataList.isEmpty()) view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_ERROR)
    }

    override fun loading() {
        if (dataList.isEmpty()) view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_LOADING)
    }

    /**
     * Adds 15 dp on both sides and 10 dp above each row, with nothing below, so consecutive rows
     * sit 10 dp apart.
     */
    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(
                    QMUIDisplayHelper.dp2px(parent.context, 15),
                    QMUIDisplayHelper.dp2px(parent.context, 10),
                    QMUIDisplayHelper.dp2px(parent.context, 15),
                    0
            )
        }
    }
}
