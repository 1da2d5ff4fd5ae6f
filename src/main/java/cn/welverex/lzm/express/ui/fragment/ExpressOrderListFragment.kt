/*
 * Shows one page of express orders filtered by a status code, built on BaseListFragment, which
 * receives the recycler, refresh layout, view model, adapter, URL, request params and response
 * type through overrides. getInstance stores the status in the arguments, onCreate reads it back,
 * and extraParams sends it with each request. initLayout creates ListVm, sets up the status panes,
 * builds the row adapter and ends with loadData(true). The loading, loadSuccess and loadFailed
 * callbacks switch StatusLayout panes only as the list contents allow, and tapping a row opens
 * ExpressOrderActivity with that row's order id.
 */
package cn.welverex.lzm.express.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.entity.ItemOrderBean
import cn.welverex.lzm.express.ui.ExpressOrderActivity

import coil.Coil
import coil.request.ImageRequest

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExpressOrderListFragment : BaseListFragment<ItemOrderBean>(), View.OnClickListener {

    /**
     * Stays 0 when the fragment has no arguments or no status key, because getInt falls back to 0.
     */
    private var status: Int = 0

    /**
     * Formats order times as four-digit year, month and day followed by 24-hour hour and minute.
     */
    private var simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    override lateinit var recyclerView: RecyclerView
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    override lateinit var listVm: ListVm
    private lateinit var statusLayout: StatusLayout
    override lateinit var listAdapter: RecyclerView.Adapter<*>
    override lateinit var dataList: java.util.ArrayList<ItemOrderBean>

    companion object {
        private const val STATUS_KEY = "status"
        fun getInstance(status: Int): ExpressOrderListFragment {
            val fragment = ExpressOrderListFragment()
            val bundle = Bundle()
            bundle.putInt(STATUS_KEY, status)
            // Keeping the status in arguments rather than a constructor parameter lets the
            // framework restore it when it recreates the fragment.
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            status = it.getInt(STATUS_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.express_fragment_order_list, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        smartRefreshLayout = view.findViewById(R.id.smartRefreshLayout)
        statusLayout = view.findViewById(R.id.statusLayout)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onCreated = true
    }

    /**
     * True means the next visible hint is the first one after creation, whose load initLayout
     * already starts.
     */
    private var onCreated = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Trace: the first visible call finds true and skips, then sets false; hiding does
            // nothing; becoming visible again finds false and reloads. If a hint arrives before
            // onActivityCreated, that method resets the flag to true, so the following visible
            // call is skipped again.
            if (!onCreated) {
                loadData(true)
            }
            onCreated = false
        }
    }

    /**
     * Each read builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    override val refreshLayout: SmartRefreshLayout
        get() = smartRefreshLayout

    override val owner: LifecycleOwner
        get() = this

    override val extraParams: Map<String, String>
        get() = mapOf("status" to status.toString())

    override fun initLayout() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        statusLayout.setContentViewResId(R.id.smartRefreshLayout)
                .setEmptyViewResId(R.id.rlEmptyLayout)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)

        // dataList must already be assigned here, or its lateinit read throws before the adapter
        // exists.
        listAdapter = object : CommonAdapter<ItemOrderBean>(context, R.layout.express_item_order_list, dataList) {
            override fun convert(holder: ViewHolder, item: ItemOrderBean, position: Int) {
                holder.setText(R.id.tv_express_company, item.expressCompanyName)
                holder.setText(R.id.tvOrderTime, simpleDateFormat.format(Date(item.orderTime)))

                (holder.getView<View>(R.id.ivCompanyLogo) as ImageView).apply {
                    Coil.imageLoader(context).enqueue(
                            ImageRequest.Builder(context).data(item.expressCompanyLogo).target(this).build())
                }

                // Name and contact are separated by two spaces, and a null value prints as "null".
                holder.setText(R.id.tv_receiver_userinfo, String.format("%s  %s", item.receiverName, item.receiverContact))
                holder.setText(R.id.tv_receiver_address, item.receiverAddress)
                // The tag carries the order id to onClick, which needs it to be an Int or the cast
                // there throws ClassCastException.
                holder.convertView.tag = item.orderId
                holder.convertView.setOnClickListener(this@ExpressOrderListFragment)
            }
        }
        loadData(true)
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument ItemOrderBean, which erasure
     * would otherwise drop, so Gson can parse the list response.
     */
    override val dataType: Type
        get() = object : TypeToken<ListResponse<ItemOrderBean>>() {

        }.type

    override fun loadSuccess() {
        // An empty result shows the empty pane, and any rows show the content pane.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_EMPTY)
        } else {
            statusLayout.setState(StatusLayout.STATE_CONTENT)
        }
    }

    override fun loadFailed(msg: String?) {
        // Existing rows stay visible after a failed refresh, and the error pane appears only when
        // there is nothing to show.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_ERROR)
        }
    }

    override fun loading() {
        // The loading pane covers only an empty list, so refreshing over existing orders leaves
        // them visible.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_LOADING)
        }
    }

    override fun onClick(v: View) {
        // The tag was set per row in convert, so it identifies the tapped order even when views
        // are recycled.
        val id = v.tag as Int
        ExpressOrderActivity.lunch(activity, id)
    }

    /**
     * This relative path is the endpoint the list loads from, with extraParams added to each
     * request.
     */
    override val url: String
        get() = "business/v1/express/orders"
}
