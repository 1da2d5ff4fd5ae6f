/*
 * Builds the news section of a menu. createItemViews switches to the main thread and suspends
 * until the IndexVm news LiveData reports success or failure. It then wraps the resulting view, or
 * nothing, in a MenuItemCreateResult. On success, initView refills parkNews and either inflates
 * the RecyclerView or notifies the existing adapter. The view and adapter are kept across calls,
 * so later loads reuse them.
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
import cn.welverex.lzm.connector.menu.adapter.NewsAdapter
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsViewFactory : MenuItemViewFactory {

    private var rcvNews: RecyclerView? = null
    private var newsAdapter: NewsAdapter? = null
    /**
     * The same list instance is handed to NewsAdapter, so clearing and refilling it changes what
     * the adapter shows.
     */
    private val parkNews = mutableListOf<ParkNews>()

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult? {
        // Observing LiveData and inflating views both have to happen on the main thread.
        return withContext(Dispatchers.Main) {
            val view: View? =
                    getIndexNewsAwait(
                            indexVm,
                            context,
                            menuGroup,
                            owner
                    )
            // If no view exists, for example because the first load returned no news, the result
            // is empty and the menu adds nothing.
            MenuItemCreateResult(
                    if (view == null) {
                        emptyList<View>()
                    } else {
                        listOf(
                                element = view
                        )
                    }
            )
        }

    }

    private suspend fun getIndexNewsAwait(indexVm: IndexVm,
                                          context: Context,
                                          menuGroup: MenuGroup,
                                          owner: LifecycleOwner): View? {
        return suspendCoroutine { cont ->
            val net = menuGroup.isNet
            // The second argument is always the negation of the first, so isNet true sends (true,
            // false).
            indexVm.getIndexNews(
                            net,
                            !net
                    )
                    .observe(
                            owner,
                            Observer {
                                // Any other state is ignored, so the coroutine stays suspended
                                // until success or failure arrives.
                                if (it.state == ResourceState.Success) {
                                    initView(context, it, cont)
                                } else if (it.state == ResourceState.Failure) {
                                    // On failure, resumes with the view from an earlier load,
                                    // which is null if none was ever built.
                                    cont.resume(rcvNews)
                                }
                            }

                    )
        }
    }

    private fun initView(
            context: Context,
            resource: Resource<ListResponse<ParkNews>>,
            cont: Continuation<View?>
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            parkNews.clear()
            parkNews.addAll(
                    resource.data?.list ?: emptyList()
            )
            // 无数据,不显示新闻
            if (parkNews.isEmpty()) {
                newsAdapter?.notifyDataSetChanged()
                cont.resume(rcvNews)
                return@launch
            }
            // Only the first non-empty load inflates the layout, which has no parent; its root
            // must be a RecyclerView or the cast throws.
            if (newsAdapter == null) {
                val inflater = LayoutInflater.from(context)
                rcvNews = inflater.inflate(
                        R.layout.connector_item_common_recyclerview_layout,
                        null
                ) as RecyclerView
                newsAdapter = NewsAdapter(
                        context,
                        parkNews
                )
                rcvNews!!.layoutManager = LinearLayoutManager(
                        context
                )
                rcvNews!!.adapter = newsAdapter
            } else {
                newsAdapter!!.notifyDataSetChanged()
            }

            // Hands the view back to the suspended getIndexNewsAwait, which returns it to
            // createItemViews.
            cont.resume(rcvNews)
        }
    }


    /**
     * 刷新时不重新加载
     *
     */
    override fun refresh() {

    }


}
