/*
 * Shows the luck users of one treasure goods entry inside a StatusLayout that switches between
 * loading, content, empty and error views. The goods id is kept in the fragment arguments and read
 * back through goodsId. setup gets MemberVm, sets up the status layout and the list, then loads.
 * loadData copies the result into dataList, which the adapter holds by reference, so refreshing
 * means changing dataList in place and notifying the adapter.
 */
package cn.welverex.lzm.member.ui.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.TreasureLuckUserRecordAdapter
import cn.welverex.lzm.member.data.bean.TreasureLuckUserBean
import cn.welverex.lzm.member.ui.vm.MemberVm
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.member_fragment_treasure_goods_user.*

class TreasureGoodsUserFragment(goodsId: Int) : BaseFragment() {

    // The no-argument constructor stores goods id 0.
    constructor() : this(0)

    // Kept in the arguments, so a page that is restored after the activity is recreated shows the
    // same goods.
    init {
        arguments = bundleOf("goodsId" to goodsId)
    }

    val goodsId: Int
        get() = requireArguments().getInt("goodsId")

    private val layoutId: Int
        get() = R.layout.member_fragment_treasure_goods_user

    private lateinit var memberVm: MemberVm

    // Does nothing unless the fragment is added and not detached, because loadData uses the view
    // model and the status layout views.
    fun reload() {
        if (isAdded && !isDetached) {
            loadData()
        }
    }

    private fun loadData() {
        memberVm.loadTreasureLuckUserList(goodsId).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    // A success with no data leaves the current list and status as they are, and
                    // so does a success whose list is null.
                    val result = resource.data ?: return@Observer
                    result.list?.let {
                        // The list is replaced rather than appended to, so repeated loads do not
                        // duplicate entries.
                        dataList.clear()
                        if (it.isNotEmpty()) {
                            dataList.addAll(it)
                            slOrders.state = StatusLayout.STATE_CONTENT
                        } else {
                            slOrders.state = StatusLayout.STATE_EMPTY
                        }
                        listAdapter.notifyDataSetChanged()
                    }
                }
                ResourceState.Failure -> {
                    slOrders.state = StatusLayout.STATE_ERROR
                }
                else -> {
                }
            }
        })
    }

    var dataList = arrayListOf<TreasureLuckUserBean>()
    // Built around this same dataList instance, which is why loadData edits that list in place
    // instead of assigning a new one.
    var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder> = TreasureLuckUserRecordAdapter(dataList)

    override fun setup() {
        // memberVm is lateinit, so it must be assigned before loadData runs. initView must also
        // run first, so the status layout has its views registered before a result sets its state.
        memberVm = ViewModelProviders.of(this).get(MemberVm::class.java)
        initView()
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId, container, false)
    }

    private fun initView() {
        slOrders.setEmptyViewResId(R.id.rlEmpty).setErrorViewResId(R.id.rlLoadFailed)
            .setContentViewResId(R.id.recyclerView).setLoadingViewResId(R.id.rlLoading).initWithState(StatusLayout.STATE_LOADING)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = listAdapter
        recyclerView.addItemDecoration(ItemDecoration())
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Adds 15dp on the left and right and 10dp above each item, with nothing below.
            outRect.set(QMUIDisplayHelper.dp2px(parent.context, 15), QMUIDisplayHelper.dp2px(parent.context, 10), QMUIDisplayHelper.dp2px(parent.context, 15), 0)
        }
    }
}
