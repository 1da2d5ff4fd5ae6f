/*
 * Builds the menu item views for a union-service menu group. createItemViews suspends until the
 * view model's service resource reports success or failure, then returns the resulting views in a
 * MenuItemCreateResult. On success, the services entry of the response map is turned into menu
 * items off the main thread. Those items are then bound on the main thread to MenuItemViewStyle20
 * views taken from a cache kept across calls, which grows to fit and hides its surplus.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.UnionServiceEntity
import cn.welverex.lzm.connector.menu.service.IndexVm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnionViewFactory : MenuItemViewFactory {

    /**
     * Views reused across calls; index i holds the view bound to the i-th menu item, and the list
     * only grows.
     */
    private val viewList = mutableListOf<MenuItemViewStyle20>()
    private val gson: Gson by lazy { Gson() }


    override fun getItemStyle(menuGroup: MenuGroup): Int = super.getItemStyle(menuGroup)

    override suspend fun createItemViews(
            context: Context,
            indexVm: IndexVm,
            owner: LifecycleOwner,
            menuGroup: MenuGroup
    ): MenuItemCreateResult {
        // Runs on the main thread, where the observer below gets registered; a null lookup result
        // becomes an empty list.
        return withContext(Dispatchers.Main) {
            val list = getUnionServiceAwait(indexVm, context, menuGroup, owner);
            MenuItemCreateResult(list ?: listOf())
        }

    }


    private suspend fun getUnionServiceAwait(
            vm: IndexVm,
            context: Context,
            menuGroup: MenuGroup,
            owner: LifecycleOwner
    ): List<View>? {
        // Resumes only on Success, through initView, or on Failure, with null; other states are
        // ignored, so the caller stays suspended until one arrives.
        return suspendCoroutine { cont ->
            vm.getUnionService(menuGroup.isNet, !menuGroup.isNet).observe(owner, Observer {
                when (it.state) {
                    ResourceState.Success -> initView(context, it, cont)
                    ResourceState.Failure -> cont.resume(null)
                    else -> {
                    }
                }
            })
        }
    }


    private fun initView(context: Context, resource: Resource<Map<String, Any>>, cont: Continuation<List<View>?>) {
        GlobalScope.launch(Dispatchers.Default) {
            val services = mutableListOf<UnionServiceEntity>()
            try {
                resource.data?.let {
                    // Round-trips the untyped services value through JSON to get typed entities; a
                    // parse error is printed and leaves services empty.
                    val list = gson.fromJson<List<UnionServiceEntity>>(
                            gson.toJson(it["services"]),
                            object : TypeToken<List<UnionServiceEntity>>() {}.type)
                    services.addAll(list)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A missing data map or a failed parse ends here too, and createItemViews turns the
            // null into an empty list.
            if (services.isEmpty()) {
                cont.resume(null)
                return@launch
            }

            val menuItems = services.map { item ->
                item.toMenuItem()
            }

            val viewList = withContext(Dispatchers.Default) {
                val viewList = mutableListOf<View>()

                if (menuItems.isEmpty()) {
                    return@withContext viewList
                }

                // For example, 4 items with 2 cached views gives 2 new views, while 3 items with 5
                // cached gives -2.
                val viewNumDiff = menuItems.size - this@UnionViewFactory.viewList.size
                if (viewNumDiff > 0) {
                    for (i in 0 until viewNumDiff) {
                        val convertView = MenuItemViewStyle20(context)
                        convertView.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(convertView))
                        this@UnionViewFactory.viewList.add(convertView)
                    }
                }

                // withContext waits for this child job to finish, so viewList is filled before it
                // is returned.
                launch(Dispatchers.Main.immediate) {

                    // Hide cached views beyond the number of items
                    if (viewNumDiff < 0) {
                        // Hides views from the end of the cache: with 5 cached views and a
                        // difference of -2, indices 4 and 3 become GONE.
                        for (i in 0 until abs(viewNumDiff)) {
                            val index = this@UnionViewFactory.viewList.size - 1 - i
                            if (index >= 0) {
                                this@UnionViewFactory.viewList[index].visibility = View.GONE
                            }
                        }
                    }

                    repeat(menuItems.size) {
                        val view = this@UnionViewFactory.viewList[it]
                        val item = menuItems[it]
                        view.initData(item, context.dp2px(66))
                        // Showing each bound view undoes any hiding from an earlier call.
                        view.visibility = View.VISIBLE
                        viewList.add(view)
                    }
                }

                viewList
            }
            cont.resume(viewList)
        }
    }

    override fun refresh() {
    }
}
