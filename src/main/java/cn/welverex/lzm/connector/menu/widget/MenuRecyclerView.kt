/*
 * A RecyclerView that shows menu groups. It builds each group's item through a view helper on a
 * background thread and hands the result to the adapter on the main thread. initData first cancels
 * any earlier load, then removes items whose groupModule and groupId pair is no longer in the new
 * list, and then builds the groups one by one in list order. The load is cancelled when the owner
 * reaches ON_DESTROY. resume and pause are passed only to PAGE_HORIZONTAL items.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.impl.DefaultIndexMenuViewHelper
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuRecyclerView(context: Context, attr: AttributeSet? = null) : RecyclerView(context, attr) {

    /**
     * Falls back to DefaultIndexMenuViewHelper when menuHelper or its view helper is null.
     */
    private val viewHelper by lazy {
        ComponentDelegate.instance.menuHelper?.getViewHelper()
            ?: DefaultIndexMenuViewHelper()
    }
    private val menuAdapter by lazy { MenuAdapter(ArrayList<Pair<MenuBean, Int>>(), viewHelper) }
    private var initDataJob: Job? = null

    /**
     * Using viewHelper and menuAdapter here resolves both lazy values at construction, so the
     * helper configures this view before the adapter is attached.
     */
    init {
        viewHelper.initRecyclerView(this)
        adapter = menuAdapter
    }

    fun initData(indexVm: IndexVm, owner: LifecycleOwner, menuGroupList: List<MenuGroup>) {
        try {
            initDataJob?.cancel()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Read on the main thread, where the adapter's list changes.
        val beanList = menuAdapter.beanList.toList()
        // GlobalScope ties this job to nothing, so only the next initData call or the ON_DESTROY
        // observer below cancels it.
        initDataJob = GlobalScope.launch {
            // The filter runs on the snapshot off the main thread, but each index is looked up
            // again in the live list on Main. For example, if the old items are groups A, B and C
            // and the new list is A and C, only B is removed.
            beanList.filter { bean ->
                // 过滤出来已不存在的数据
                menuGroupList.none { it.groupModule == bean.first.groupModule && it.groupId == bean.first.groupId }
            }.also { beyondList ->
                launch(Dispatchers.Main.immediate) {
                    beyondList.forEach {
                        // 移除不存在的数据
                        menuAdapter.removeData(menuAdapter.beanList.indexOf(it))
                    }
                }
            }

            val groupIdPositionMap = mutableMapOf<Int, Int>()
            // If groupIds repeat, the last index wins. For ids [7, 3, 7], the map is 7→2 and 3→1,
            // so both groups with id 7 get position 2.
            menuGroupList.indices.forEach { arrayIndex ->
                groupIdPositionMap[menuGroupList[arrayIndex].groupId] = arrayIndex
            }
            // 逐一初始化item数据
            menuGroupList.forEach { group ->
                val position = groupIdPositionMap[group.groupId] ?: -1
                // Each call suspends until its bean has been built and delivered, so groups load
                // one after another.
                initMenuBean(context, indexVm, owner, group, position) {
                    try {
                        menuAdapter.setData(it, it.position)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }.also { job ->
            owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) job.cancel()
            })
        }
    }

    private suspend inline fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        group: MenuGroup,
        position: Int,
        crossinline refresh: (MenuBean) -> Unit
    ): Job {
        // withContext waits for its child launch, so the call returns only after refresh has run
        // on Main.
        return withContext(Dispatchers.Default) {
            val menuBean = viewHelper.initMenuBean(context, indexVm, owner, group, position)
            launch(Dispatchers.Main.immediate) {
                refresh(menuBean)
            }
        }
    }

    fun resume() {
        menuAdapter.beanList.forEachIndexed { index, pair ->
            if (pair.first.viewType == MenuAdapter.PAGE_HORIZONTAL) {
                // The string payload lets the item update in place instead of doing a full rebind.
                menuAdapter.notifyItemChanged(index, "resume")
            }
        }
    }

    fun pause() {
        menuAdapter.beanList.forEachIndexed { index, pair ->
            if (pair.first.viewType == MenuAdapter.PAGE_HORIZONTAL) {
                menuAdapter.notifyItemChanged(index, "pause")
            }
        }
    }

}
