/*
 * Builds the notice marquee for a menu group. createItemViews moves to the main thread and waits
 * on getNoticesAwait, which turns the observable result of indexVm.getNotices into a suspend call.
 * On Success, initView inflates a marquee with one title row per entry under "announcements" and
 * resumes with that view. Clicking the view opens a NoticeDialog for the row being shown. Failure
 * or an empty list resumes with null.
 */
package cn.welverex.lzm.connector.menu.base

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.dialog.NoticeDialog
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.widget.UPMarqueeView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoticeViewFactory : MenuItemViewFactory {
    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        // Observing with a LifecycleOwner and inflating views both happen here, so the whole wait
        // runs on the main dispatcher.
        return withContext(Dispatchers.Main) {
            val view = getNoticesAwait(indexVm, context, menuGroup, owner)
            // A null view becomes an empty list, so this group adds no item views instead of
            // failing.
            MenuItemCreateResult(if (view == null) emptyList() else listOf(view))
        }
    }

    private suspend fun getNoticesAwait(
        indexVm: IndexVm,
        context: Context,
        menuGroup: MenuGroup,
        owner: LifecycleOwner
    ): View? = suspendCoroutine { cont ->
        indexVm.getNotices(
            menuGroup.isNet,
            !menuGroup.isNet
        )
            .observe(
                owner,
                Observer { resource ->
                    when (resource.state) {
                        // Only Success and Failure resume the continuation; any other state leaves
                        // the caller suspended until one of them arrives.
                        ResourceState.Success -> {
                            initView(context, resource, cont)
                        }
                        ResourceState.Failure -> {
                            cont.resume(null)
                        }
                    }
                }
            )
    }

    @SuppressLint("InflateParams")
    fun initView(
        context: Context,
        resource: Resource<Map<String, List<Notice>>>,
        cont: Continuation<View?>
    ) {
        // Main.immediate runs the block at once when already on the main thread. getNoticesAwait
        // returns only when this block calls cont.resume.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val entityList: MutableList<Notice> = mutableListOf()
            // Missing data or a missing "announcements" key is treated as no notices.
            val list = resource.data?.get("announcements") ?: emptyList()
            entityList.addAll(list)
            if (entityList.isEmpty()) {
                cont.resume(null)
                return@launch
            }
            val inflater = LayoutInflater.from(context)
            val view = inflater.inflate(R.layout.connector_item_notices_layout, null)
            val marqueeView = view.findViewById<UPMarqueeView>(R.id.marquee_view)
            view.setOnClickListener {
                // Rows are added in entityList order, so the marquee's displayed child index is
                // also the notice index. The bounds check skips the dialog if the two ever
                // disagree.
                val index = marqueeView.displayedChild
                if (index >= 0 && index < entityList.size) {
                    val dialog = NoticeDialog(
                        context,
                        entityList[index].title,
                        entityList[index].content
                    )
                    dialog.show()
                }
            }
            // Example: three notices give three rows, which the marquee shows one at a time.
            val broadcastViews = mutableListOf<View>()
            for (notice in entityList) {
                val item = inflater.inflate(
                    R.layout.connector_marquee_first_view_layout,
                    null
                ) as LinearLayout
                val title = item.findViewById<TextView>(R.id.tv_broadcast)
                title.text = notice.title
                broadcastViews.add(item)
            }
            marqueeView.setViews(broadcastViews)
            cont.resume(view)
        }
    }
}
