/*
 * Builds the item views for the B2B service menu card and keeps them between calls.
 * createItemViews inflates only the views that the one-entry data list still lacks, and each of
 * these opens the admin shop URL when clicked. Then, on the main thread, it hides any surplus
 * views and shows one view per entry. Because viewList outlives each call, repeated calls reuse
 * the same view instances instead of inflating new ones.
 */
package cn.welverex.lzm.connector.menu.base

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

class B2bServiceViewFactory : MenuItemViewFactory {

    /**
     * Only the size of this list matters: one entry means one item view is created and shown.
     */
    private val data = listOf("1")
    /**
     * Holds every view inflated so far. It grows but is never shrunk, so later calls can reuse its
     * views.
     */
    private val viewList = mutableListOf<View>()

    @SuppressLint("InflateParams")
    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup,
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Default) {
            val list = data
            MenuItemCreateResult(
                viewList = withContext(Dispatchers.Default) {
                    //优化，避免数量变化时每次都要重新走创建view流程
                    val visibleViewList = mutableListOf<View>()
                    if (list.isEmpty()) {
                        return@withContext visibleViewList
                    }
                    // Example: on the first call the list has size 1 and viewList is empty, which
                    // gives 1, so one view is inflated. A later call gives 0 and inflates nothing.
                    val viewListSizeDiff = list.size - viewList.size
                    if (viewListSizeDiff > 0) {
                        repeat(viewListSizeDiff) {
                            LayoutInflater.from(context).inflate(R.layout.connector_item_b2b_service_layout, null).apply {
                                setOnClickListener {
                                    RouterJumpUtil.onJump(
                                        context,
                                        1003,
                                        JumpEntity(1003, 0, UrlManager.adminShopUrl())
                                    )
                                }
                                viewList.add(this)
                            }
                        }
                    }
                    // The visibility changes run on Main.immediate as a child of this withContext
                    // block. withContext waits for that child to finish, so visibleViewList is
                    // filled before it is returned.
                    launch(Dispatchers.Main.immediate) {
                        if (viewListSizeDiff < 0) {
                            // A negative diff hides the trailing views beyond the data size,
                            // starting from the last index and working downward.
                            repeat(abs(viewListSizeDiff)) {
                                val index = viewList.size - 1 - it
                                if (index >= 0) {
                                    viewList[index].visibility = View.GONE
                                }
                            }
                        }
                        repeat(list.size) {
                            viewList[it].apply {
                                list[it]
                                visibility = View.VISIBLE
                                visibleViewList.add(this)
                            }
                        }
                    }
                    return@withContext visibleViewList
                }
            )
        }

    }

    override fun refresh() {
    }
}
