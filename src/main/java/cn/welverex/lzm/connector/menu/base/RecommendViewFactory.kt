/*
 * Builds the recommendation section of a menu. createItemViews switches to the main thread and
 * suspends until the view model's recommend LiveData reports success or failure. On success, the
 * "groups" entry is flattened into one goods list plus the names of the non-empty groups. A pool
 * of RecommendItemView held in viewList is then grown, hidden or filled to match that list.
 * Failure or empty data resumes with null, which createItemViews turns into an empty result.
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

class RecommendViewFactory : MenuItemViewFactory {
    /**
     * Pool of item views kept across calls. It only grows; surplus views are set GONE rather than
     * removed.
     */
    private val viewList = mutableListOf<RecommendItemView>();
    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        // The LiveData observer is registered inside this block, so it runs on the main thread. A
        // null result becomes an empty MenuItemCreateResult.
        return withContext(Dispatchers.Main) {
            getRecommendAwait(indexVm, context, menuGroup, owner) ?: MenuItemCreateResult(emptyList())
        }
    }

    override fun refresh() {

    }

    private suspend fun getRecommendAwait(
        indexVm: IndexVm,
        context: Context,
        menuGroup: MenuGroup,
        owner: LifecycleOwner
    ): MenuItemCreateResult? {
        // Suspends until the observer resumes the continuation. States other than Success and
        // Failure are ignored and keep it waiting.
        return suspendCoroutine { cont ->
            val isNet = menuGroup.isNet
            // The second flag is always the inverse of isNet.
            indexVm.getRecommend(isNet, !isNet)
                .observe(owner, Observer{ res ->
                    when(res.state){
                        ResourceState.Success->{
                            initView(context, res, cont)
                        }
                        ResourceState.Failure->{
                            cont.resume(null)
                        }
                        else -> {
                        }
                    }

                })
        }

    }


    private fun initView(
        context: Context, res: Resource<Map<String, List<GoodsGroup>>>,
        cont: Continuation<MenuItemCreateResult?>
    ) {
        // Parsing and pool sizing run on Default, so initView returns at once and this coroutine
        // resumes the continuation.
        GlobalScope.launch(Dispatchers.Default) {
            val dataList: MutableList<GoodsGroup> = mutableListOf()
            val data = res.data
            dataList.addAll(data?.get("groups") ?: emptyList())

            if (dataList.isEmpty()) {
                cont.resume(null)
                return@launch
            }
            val goodsList = mutableListOf<Goods>()
            val groupList = mutableListOf<String>()
            // Groups with no goods are skipped, so groupList names only the groups that
            // contributed goods, in their original order.
            dataList.forEach { gg ->
                if (gg.goods.isNotEmpty()) {
                    groupList.add(gg.groupName)
                    goodsList.addAll(gg.goods)
                }
            }
            if (goodsList.isEmpty()){
                cont.resume(null)
                return@launch
            }
            val viewsList = withContext(Dispatchers.Default) {
                val vList = mutableListOf<View>()
                if (goodsList.isEmpty()) {
                } else {
                    // Example: 7 goods and a pool of 4 gives diff 3, so 3 views are added; 2 goods
                    // and a pool of 5 gives diff -3.
                    val diff = goodsList.size - viewList.size
                    //剩余数量判断，少了视图则新增
                    if (diff > 0) {
                        repeat(diff) {
                            viewList.add(RecommendItemView(context))
                        }
                    }
                    // Views are changed on the main thread. This launch is a child of the
                    // withContext scope, so withContext waits for it and vList is complete when
                    // returned.
                    launch(Dispatchers.Main.immediate) {
                        //多了(视图)则隐藏
                        if (diff < 0) {
                            repeat(abs(diff)) {
                                // Counts back from the end of the pool: with 5 views and diff -2
                                // this hides indices 4 and 3.
                                val i = viewList.size - 1 - it
                                if (i >= 0) {
                                    viewList[i].visibility =
                                        View.GONE
                                }
                            }
                        }

                        //显示并设置数据
                        for (i in goodsList.indices) {
                            // The index is in range because the growth step left at least
                            // goodsList.size views in the pool.
                            val itemView = viewList[i]
                            itemView.initData(goodsList[i])
                            itemView.visibility = View.VISIBLE
                            vList.add(itemView)
                        }

                    }
                }
                vList
            }
            // groupList is returned alongside the views, carrying the names of the groups that
            // supplied the goods.
            cont.resume(MenuItemCreateResult(viewsList, groupList))
        }
    }
}
