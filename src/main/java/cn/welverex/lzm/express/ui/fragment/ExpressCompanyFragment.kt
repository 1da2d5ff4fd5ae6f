/*
 * Shows the list of express companies held by ExpressVm and broadcasts the one the user taps.
 * setup fetches the view model, onCreateView binds the recycler and StatusLayout, and
 * onViewCreated runs initLayout, which needs listVm already set or the lateinit read throws.
 * initLayout sets up the status panes, builds an adapter over dataList and observes
 * listVm.companies. Each success refills dataList from the "options" entry and refreshes the
 * adapter, and a failure shows the error pane only while nothing is listed.
 */
package cn.welverex.lzm.express.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.express.event.ExpressEventMessage
import cn.welverex.lzm.express.ui.mv.ExpressVm

import coil.Coil
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

/**
 * 快递公司
 */
class ExpressCompanyFragment : BaseFragment() {
    /**
     * Given to the adapter and cleared and refilled on every successful result, so rows always
     * mirror the latest response.
     */
    private val dataList = ArrayList<ExpressCompanyBean>()
    private lateinit var statusLayout: StatusLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: RecyclerView.Adapter<*>
    private lateinit var listVm: ExpressVm

    override fun setup() {
        listVm = ViewModelProviders.of(this).get(ExpressVm::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.express_fragment_company_list, container, false)
        recyclerView = view.findViewById(R.id.recyclerView)
        statusLayout = view.findViewById(R.id.statusLayout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLayout()
    }

    private fun initLayout() {
        statusLayout.setContentViewResId(R.id.smartRefreshLayout)
                .setEmptyViewResId(R.id.rlEmptyLayout)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)

        // Each bound row shows the company name, starts an asynchronous Coil load of the logo into
        // the row's ImageView, and sets a click handler for that row's item.
        listAdapter = object : CommonAdapter<ExpressCompanyBean>(context, R.layout.express_item_company, dataList) {
            override fun convert(holder: ViewHolder, item: ExpressCompanyBean, position: Int) {
                holder.setText(R.id.tvCompanyName, item.expressCompanyName)
                (holder.getView<View>(R.id.iv_logo) as ImageView).apply {
                    Coil.imageLoader(context).enqueue(
                            ImageRequest.Builder(context).data(item.expressCompanyLogo).target(this).build())
                }
                holder.convertView.setOnClickListener {
                    // Subscribers to this event tag receive the tapped ExpressCompanyBean itself.
                    EventBus.getDefault().post(ExpressEventMessage("app/express/ExpressCompanyActivity/select", item))
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = listAdapter

        // The fragment is the lifecycle owner, so updates are delivered only while it is active.
        listVm.companies.observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    dataList.clear()
                    // A null data map throws at !!, and a map with no "options" key reaches
                    // error(""), which throws IllegalStateException.
                    dataList.addAll(resource.data!!["options"] ?: error(""))
                    listAdapter.notifyDataSetChanged()
                    loadSuccess()
                }
                ResourceState.Failure -> loadFailed(resource.message)
                else -> {
                }
            }
        })
    }

    private fun loadSuccess() {
        // A success with zero options shows the empty pane rather than a blank list.
        if (dataList.size == 0) {
            statusLayout.setState(StatusLayout.STATE_EMPTY)
        } else {
            statusLayout.setState(StatusLayout.STATE_CONTENT)
        }
    }

    private fun loadFailed(msg: String?) {
        // If companies are already shown, a failed reload keeps them on screen instead of
        // switching to the error pane.
        if (dataList.isEmpty()) {
            statusLayout.setState(StatusLayout.STATE_ERROR)
        }
    }
}
