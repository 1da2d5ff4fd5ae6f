/*
 * Shows one tab of a paged order list filtered by an order status string, and lets the user act on
 * each order. newInstance stores the status in the fragment arguments, initLayout reads it back,
 * and extraParams turns it into request parameters for the base list class. The base class loads
 * pages into dataList and calls loading, loadSuccess or loadFailed, which switch the StatusLayout
 * between its views. Row clicks arrive in onClick, and a cancel or confirm goes through
 * updateOrder to the EcIndexVm and then to onOrderUpdated, which reloads the list on success.
 */
package cn.welverex.lzm.ec.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseLoadMoreListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.OrderItemAdapter
import cn.welverex.lzm.ec.data.bean.FullOrderDetail
import cn.welverex.lzm.ec.ui.EvaluationAty
import cn.welverex.lzm.ec.ui.FoodShopActivity
import cn.welverex.lzm.ec.ui.GoodsShopActivity
import cn.welverex.lzm.ec.ui.OrderDetailActivity
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.lang.reflect.Type

class OrderListFragment : BaseLoadMoreListFragment<FullOrderDetail>(R.layout.ec_fragment_order_list), OrderItemAdapter.ClickListener {
    override lateinit var listVm: ListVm
    override lateinit var dataList: ArrayList<FullOrderDetail>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    private lateinit var ecIndexVm: EcIndexVm

    private lateinit var orderStatus: String

    /**
     * Each access builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager get() = LinearLayoutManager(requireContext())

    /**
     * Looks the view up again on every access, and throws if the fragment view is null (before it
     * is created or after it is destroyed).
     */
    override val recyclerView: RecyclerView get() = view!!.findViewById(R.id.recyclerView)

    override val refreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.slRoot)

    override val owner: LifecycleOwner get() = this

    /**
     * Example: status "3" sends only orderStatus=3, while status "7" sends evaluationStatus=1 and
     * orderStatus=5. A missing argument sends an empty orderStatus.
     */
    override val url: String get() = "ec/v2/transaction/orders"
    // Status 7 lists finished orders (status 5) that still await evaluation
    override val extraParams: Map<String, String>
        get() = if (orderStatus == 7.toString()) mapOf("evaluationStatus" to "1", ORDER_STATUS_KEY to 5.toString()) else mapOf(ORDER_STATUS_KEY to orderStatus)
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson can parse the
     * response into ListResponse of FullOrderDetail.
     */
    override val dataType: Type
        get() = object : TypeToken<ListResponse<FullOrderDetail>>() {}.type

    /**
     * dataList must already be set when this runs, because the adapter below reads the lateinit
     * field and would throw otherwise.
     */
    override fun initLayout() {
        orderStatus = arguments?.getString(ORDER_STATUS_KEY, "") ?: ""
        // Both view models are scoped to this fragment, so each order tab gets its own instances.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        ecIndexVm = ViewModelProviders.of(this).get(EcIndexVm::class.java)
        // The StatusLayout starts in the loading state until the first load callback arrives.
        view!!.findViewById<StatusLayout>(R.id.slOrders)
                .setEmptyViewResId(R.id.rlEmpty)
                .setErrorViewResId(R.id.rlLoadFailed)
                .setContentViewResId(R.id.recyclerView)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)
        listAdapter = OrderItemAdapter(requireContext(), dataList).apply {
            setClickListener(this@OrderListFragment)
        }
    }

    /**
     * Calls loadData(true) on every resume, so the list is requested again after returning from
     * the detail, evaluation or shop screens.
     */
    override fun onResume() {
        super.onResume()
        loadData(true)
    }

    // Status layout states: 1 content, 2 empty, 3 error, 4 loading
    override fun loadSuccess() {
        // The empty or content choice depends only on whether dataList holds any orders after the
        // load.
        if (dataList.isNullOrEmpty()) {
            view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_EMPTY)
        } else {
            view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_CONTENT)
        }
    }

    /**
     * The error view is shown only when nothing is listed. If orders are already shown, a failed
     * later load leaves them visible, and msg is not used.
     */
    override fun loadFailed(msg: String?) {
        if (dataList.isNullOrEmpty()) {
            view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_ERROR)
        }
    }

    /**
     * The loading view likewise appears only for an empty list, so later page loads do not hide
     * rows that are already shown.
     */
    override fun loading() {
        if (dataList.isNullOrEmpty()) {
            view!!.findViewById<StatusLayout>(R.id.slOrders).setState(StatusLayout.STATE_LOADING)
        }
    }

    private fun updateOrder(orderId: Int, type: Int, orderType: Int) {
        // Order type 2 is an integral (points) order
        if (2 == orderType) {
            // Each call observes a new LiveData with this fragment as lifecycle owner. Only
            // Success and Failure are forwarded, and any other state is ignored.
            ecIndexVm.updateOrderBus(orderId, type).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> onOrderUpdated(true, type, "")
                    ResourceState.Failure -> onOrderUpdated(false, type, it.message)
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.updateOrder(orderId, type).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> onOrderUpdated(true, type, "")
                    ResourceState.Failure -> onOrderUpdated(false, type, it.message)
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Only a successful cancel or confirm shows a toast and reloads the list. A failure, or any
     * other type, changes nothing on screen.
     */
    private fun onOrderUpdated(isSuccess: Boolean, type: Int, msg: String) {
        if (isSuccess) {
            if (type == EcIndexVm.TYPE_CANCEL) {
                TipManager.statusToast(context, true, "取消成功")
                loadData(true)
            } else if (type == EcIndexVm.TYPE_CONFIRM) {
                TipManager.statusToast(context, true, "收货成功")
                loadData(true)
            }
        }
    }

    override fun onClick(position: Int, detail: FullOrderDetail, type: Int) {
        // This string goes to the detail and evaluation screens so they can tell an integral order
        // from a normal one.
        val isOrder = if (detail.orderType == 2) "integral" else "order"
        when (type) {
            OrderItemAdapter.ClickListener.TYPE_CANCEL_BTN -> {
                // The action runs only from the dialog's positive button; the second listener is
                // empty, so dismissing does nothing.
                TipManager.showDialog(requireContext(), getString(R.string.dialog_tip_title), "确定取消订单吗？", DialogInterface.OnClickListener { di, i -> updateOrder(detail.orderId, EcIndexVm.TYPE_CANCEL, detail.orderType) }, DialogInterface.OnClickListener { di, i ->
                })
            }
            OrderItemAdapter.ClickListener.TYPE_PAY_BTN -> {
                // Both pay and item taps open the same detail screen; only the boolean differs,
                // true for pay and false for item.
                OrderDetailActivity.lunch(requireContext(), detail.orderId, true, isOrder)
            }
            OrderItemAdapter.ClickListener.TYPE_ITEM_VIEW -> {
                OrderDetailActivity.lunch(requireContext(), detail.orderId, false, isOrder)
            }
            OrderItemAdapter.ClickListener.TYPE_ITEM_CONTRACT -> {
                TipManager.callPhone(requireContext(), detail.contact)
            }
            OrderItemAdapter.ClickListener.TYPE_ITEM_RECEIVE -> {
                TipManager.showDialog(requireContext(), getString(R.string.dialog_tip_title), "确定收货吗？", DialogInterface.OnClickListener { di, i -> updateOrder(detail.orderId, EcIndexVm.TYPE_CONFIRM, detail.orderType) }, DialogInterface.OnClickListener { di, i ->
                })
            }
            OrderItemAdapter.ClickListener.TYPE_ITEM_SHOP -> {
                // The orderType check comes first, so an integral order always opens the mall
                // route, whatever its type. Otherwise type 1 opens the food shop and type 2 opens
                // the goods shop, and any other type does nothing.
                if (detail.orderType == 2) {
                    ARouterUtil.navigation(requireActivity(), "/member/IntegralMallActivity", "into_type", false)
                } else if (detail.type == 1) {
                    FoodShopActivity.lunch(requireActivity(), detail.shopId)
                } else if (detail.type == 2) {
                    GoodsShopActivity.lunch(requireActivity(), detail.shopId)
                }
            }
            OrderItemAdapter.ClickListener.TYPE_EVALUATION_BTN -> {
                EvaluationAty.lunch(requireContext(), detail.orderId, isOrder)
            }
        }
    }

    companion object {
        private const val ORDER_STATUS_KEY = "orderStatus"
        /**
         * The status goes into the fragment arguments, not a field, so it is still there when the
         * system recreates the fragment.
         */
        fun newInstance(orderStatus: String): OrderListFragment {
            return OrderListFragment().apply {
                arguments = Bundle().apply {
                    putString(ORDER_STATUS_KEY, orderStatus)
                }
            }
        }
    }
}
