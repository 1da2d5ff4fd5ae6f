/*
 * Shows the signed-in user's coupons filtered by one status, as a list fragment built on
 * BaseListFragment. The fragment supplies the endpoint, Gson type, views and a "state" query
 * parameter through overridden members, and reacts to load results by switching a StatusLayout.
 * The status travels from newInstance's arguments into initLayout, then into both the request
 * parameters and the adapter. initLayout must run after the view exists, because every view getter
 * calls requireView().
 */
package cn.welverex.lzm.ec.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.fragment.BaseListFragment
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.GetCouponActivity

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

/**
 * 我的优惠券列表
 */
class CouponListFragment : BaseListFragment<Coupon>() {
    companion object {
        private const val STATUS_KEY = "status"
        /**
         * Stores status in the arguments Bundle so initLayout can read it back later under
         * STATUS_KEY.
         */
        fun newInstance(status: Int): CouponListFragment {
            val fragment = CouponListFragment()
            val bundle = Bundle()
            bundle.putInt(STATUS_KEY, status)
            fragment.arguments = bundle
            return fragment
        }
    }

    override lateinit var listVm: ListVm
    override lateinit var dataList: ArrayList<Coupon>
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    private var status = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ec_fragment_my_coupon, container, false)
    }

    override val url: String get() {
        return "ec/v1/promotion/myCoupons"
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can parse into
     * ListResponse<Coupon> rather than a raw ListResponse.
     */
    override val dataType: Type get() {
        return object : TypeToken<ListResponse<Coupon>>() {}.type
    }

    /**
     * Each access builds a new LinearLayoutManager, so callers should read it once.
     */
    override val layoutManager: RecyclerView.LayoutManager get() {
        return LinearLayoutManager(requireContext())
    }

    /**
     * Looks the view up on every access and throws if the fragment's view does not exist yet.
     */
    override val recyclerView: RecyclerView get() {
        return requireView().findViewById(R.id.recyclerView)
    }

    override val refreshLayout: SmartRefreshLayout get() {
        return requireView().findViewById(R.id.smartRefreshLayout)
    }

    override val owner: LifecycleOwner get() {
        return this
    }

    /**
     * Sends status as "state", so status 2 becomes the query pair state=2.
     */
    override val extraParams: Map<String, String> get() {
        return mapOf("state" to status.toString())
    }

    /**
     * Order matters: status must be read before MyCouponAdapter is built and before loadData,
     * since both the adapter and extraParams use it.
     */
    override fun initLayout() {
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        // With no arguments, status falls back to 0.
        status = arguments?.getInt(STATUS_KEY) ?: 0

        requireView().findViewById<StatusLayout>(R.id.statusLayout)
                .setEmptyViewResId(R.id.rlNoData)
                .setErrorViewResId(R.id.rlLoadFailure)
                .setContentViewResId(R.id.recyclerView)
                .setLoadingViewResId(R.id.rlLoading)
                .initWithState(StatusLayout.STATE_LOADING)

        requireView().findViewById<Button>(R.id.btnGoGetCoupon).setOnClickListener {
            GetCouponActivity.lunch(requireContext())
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacesItemDecoration(requireContext(), 10, R.color.translucent))
        listAdapter = MyCouponAdapter(dataList, status)
        loadData(true)
    }

    /**
     * An empty result shows the no-data view, which holds the button that opens GetCouponActivity.
     */
    override fun loadSuccess() {
        if (dataList.isEmpty()) {
            requireView().findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_EMPTY)
        } else {
            requireView().findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_CONTENT)
        }
    }

    /**
     * Only switches to the error view when nothing is shown yet; with items already listed, they
     * stay visible and msg is not used.
     */
    override fun loadFailed(msg: String?) {
        if (dataList.isEmpty()) {
            requireView().findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_ERROR)
        }
    }

    /**
     * Skips the loading view when items exist, so a reload does not hide the current list.
     */
    override fun loading() {
        if (dataList.isEmpty()) {
            requireView().findViewById<StatusLayout>(R.id.statusLayout).setState(StatusLayout.STATE_LOADING)
        }
    }

}
