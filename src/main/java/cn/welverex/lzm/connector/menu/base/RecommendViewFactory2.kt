/*
 * Builds recommended-goods item views for a menu group by turning an observed recommendation
 * result into a suspend call. createItemViews moves to the main thread and suspends in
 * getRecommendAwait until the observed resource reports success or failure. On success, initView
 * flattens the goods groups on a background dispatcher, fills pooled views on the main thread, and
 * then resumes the caller. The viewList pool lasts across calls, so views are created only when a
 * result holds more goods than before, and surplus views are hidden rather than removed.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecommendViewFactory2 : MenuItemViewFactory {

    /**
     * Shared pool that grows to the largest goods count seen and never shrinks, so index i holds
     * the view for the i-th good of the latest result.
     */
    private val viewList = mutableListOf<RecommendItemView2>()

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult? {
        return withContext(Dispatchers.Main) {
            // A null result from the bridge becomes an empty result, so the caller gets a non-null
            // value here.
            indexVm.getRecommendAwait(context, menuGroup, owner) ?: MenuItemCreateResult(emptyList())
        }
    }

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override fun refresh() {
    }

    private suspend fun IndexVm.getRecommendAwait(
        context: Context,
        menuGroup: MenuGroup,
        owner: LifecycleOwner
    ): MenuItemCreateResult? {
        return suspendCoroutine { continuation ->
            getRecommend(menuGroup.isNet, !menuGroup.isNet)
                .observe(owner, Observer {
                    // Only Success and Failure resume the coroutine; any other state leaves it
                    // suspended until a later emission.
                    when (it.state) {
                        ResourceState.Success -> {
                            initView(context, it, continuation)
                        }
                        ResourceState.Failure -> {
                            continuation.resume(null)
                        }
                    }
                })
        }
    }

    private fun initView(
        context: Context,
        resource: Resource<Map<String, List<GoodsGroup>>>,
        continuation: Continuation<MenuItemCreateResult?>
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            val groupsList = mutableListOf<GoodsGroup>()
            // Null data or a missing "groups" key gives an empty list here, which resolves the
            // call to null.
            groupsList.addAll(resource.data?.get("groups") ?: emptyList())
            if (groupsList.isEmpty()) {
                continuation.resume(null)
                return@launch
            }

            val goodsList = mutableListOf<Goods>()
            val groupNames = mutableListOf<String>()
            for (group in groupsList) {
                if (group.goods.isNotEmpty()) {
                    groupNames.add(group.groupName)
                    goodsList.addAll(group.goods)
                }
            }
            if (goodsList.isEmpty()) {
                continuation.resume(null)
                return@launch
            }
            val createViews = withContext(Dispatchers.Default) {
                val views = mutableListOf<View>()
                if (goodsList.isEmpty()) {
                    return@withContext views
                }
                // Create extra item views when there are more goods than views
                val diff = goodsList.size - viewList.size
                // Example: 5 pooled views and 7 goods give diff 2, so two views are added; 3 goods
                // give diff -2, and the block below hides indices 4 and 3.
                if (diff > 0) {
                    for (i in 0 until diff) {
                        viewList.add(RecommendItemView2(context))
                    }
                }
                // withContext does not return until this child coroutine completes, so views is
                // filled before it is returned and passed to the continuation.
                launch(Dispatchers.Main.immediate) {
                    // Hide surplus views left from an earlier, larger list
                    if (diff < 0) {
                        for (i in 0 until abs(diff)) {
                            val index = viewList.size - 1 - i
                            if (index >= 0) {
                                viewList[index].visibility = View.GONE
                            }
                        }
                    }
                    for (index in 0 until goodsList.size) {
                        val view = viewList[index]
                        view.initData(goodsList[index])
                        view.visibility = View.VISIBLE
                        views.add(view)
                    }
                }
                return@withContext views
            }
            // groupNames lists only the groups that had goods, in their original order, so its
            // size can differ from the view count.
            continuation.resume(MenuItemCreateResult(createViews, groupNames))
        }
    }

}
