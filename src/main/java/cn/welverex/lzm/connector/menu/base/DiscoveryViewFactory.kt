/*
 * Builds the discovery menu section by loading park activities through IndexVm and suspending
 * until they arrive. createItemViews calls getParkActivityAwait, which observes the returned
 * LiveData and passes a successful Resource to initView. initView refills the shared activityList
 * and inflates the RecyclerView and adapter on the first non-empty load, then reuses them on later
 * calls. A failed load yields no view.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.adapter.ParkActivityAdapter
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoveryViewFactory : MenuItemViewFactory {

    /**
     * Null until the first non-empty load, then kept and returned on every later load.
     */
    private var rcvDiscovery: RecyclerView? = null
    private var activityAdapter: ParkActivityAdapter? = null
    /**
     * The adapter is built over this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val activityList: MutableList<ParkActivity> = mutableListOf()


    override fun getItemStyle(menuGroup: MenuGroup): Int = super.getItemStyle(menuGroup)

    /**
     * Switches to Main because observing LiveData and inflating views need the main thread. The
     * result holds either zero views or one.
     */
    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult = withContext(Dispatchers.Main) {
        val list = ArrayList<View>()
        val activityView = indexVm.getParkActivityAwait(context, menuGroup, owner)

        if (null != activityView) {
            list.add(activityView)
        }

        MenuItemCreateResult(list)
    }

    // Suspends until the park activities are loaded; resumes with null when loading fails.
    private suspend inline fun IndexVm.getParkActivityAwait(context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): View? = suspendCoroutine { cont ->
        val activityLiveData = getParkActivity(isNet = menuGroup.isNet, isLocal = !menuGroup.isNet)
        // Only Success and Failure resume the coroutine, so any other state leaves it suspended
        // until a later emission.
        activityLiveData.observe(owner, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    initView(context, it, cont)
                }

                ResourceState.Failure -> {
                    cont.resume(null)
                }
            }
        })
    }

    private fun initView(context: Context, ls: Resource<ListResponse<ParkActivity>>, cont: Continuation<View?>) {
        GlobalScope.launch(Dispatchers.Main) {
            activityList.clear()
            activityList.addAll(ls.data?.list ?: listOf())
            // With no activities this resumes with rcvDiscovery. That is null if no earlier load
            // created it, so createItemViews then adds no view.
            if (activityList.isEmpty()) {
                activityAdapter?.notifyDataSetChanged()
                cont.resume(rcvDiscovery)
            } else {
                if (null == activityAdapter) {
                    // Inflated with a null parent so the caller can attach it. The layout's root
                    // must be a RecyclerView, or the cast throws.
                    rcvDiscovery = LayoutInflater.from(context).inflate(R.layout.connector_item_common_recyclerview_layout, null) as RecyclerView
                    activityAdapter = ParkActivityAdapter(context, activityList)
                    rcvDiscovery!!.layoutManager = LinearLayoutManager(context)
                    rcvDiscovery!!.adapter = activityAdapter
                } else {
                    // This block runs on Main, so the adapter is notified directly.
                    activityAdapter!!.notifyDataSetChanged()
                }
                cont.resume(rcvDiscovery)
            }
        }
    }

    /**
     * Does nothing, so new data arrives only through createItemViews.
     */
    override fun refresh() {
    }

}
