/*
 * Builds a vertical list of news item views for a menu group by observing the view model's news
 * data and suspending until a final state arrives. createItemViews waits on the main thread for
 * getIndexNewsAwait, which turns the observed Resource into a continuation result. On success,
 * initView refills the shared parkNews list, builds one FlexboxLayout container on first use,
 * binds a reusable pool of NewsItemView2 views held in viewList, and resumes with the container.
 * Failure or empty data resumes with whatever container already exists, possibly null.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.menu.service.IndexVm

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsViewFactory2 : MenuItemViewFactory {

    /**
     * Created on the first non-empty load and kept afterwards, so later loads hand back the same
     * container.
     */
    private var contentView: FlexboxLayout? = null
    /**
     * Latest loaded news, cleared and refilled on every successful load before binding.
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
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Main) {
            val view: View? = indexVm.getIndexNewsAwait(context, menuGroup, owner)

            // A null container from a failed or empty first load becomes an empty result instead
            // of a null entry.
            val list = if (view == null) listOf() else listOf(view)
            MenuItemCreateResult(list)
        }
    }

    private suspend inline fun IndexVm.getIndexNewsAwait(
        context: Context,
        menuGroup: MenuGroup,
        owner: LifecycleOwner
    ): View? {
        return suspendCoroutine { cont ->
            val net = menuGroup.isNet
            // The two flags are always opposite, so exactly one of them is true.
            getIndexNews(net, !net).observe(owner, object :
                Observer<Resource<ListResponse<ParkNews>>> {
                override fun onChanged(t: Resource<ListResponse<ParkNews>>) {
                    // Only Success and Failure resume the coroutine; any other state is ignored
                    // and the suspension keeps waiting.
                    when (t.state) {
                        ResourceState.Success -> {
                            initView(context, t, cont)
                        }
                        ResourceState.Failure -> {
                            // Hands back the container from an earlier load, or null if none was
                            // built yet.
                            cont.resumeWith(Result.success(contentView))
                        }
                        else -> {
                        }
                    }
                }
            })
        }
    }

    private fun initView(
        context: Context,
        t: Resource<ListResponse<ParkNews>>,
        cont: Continuation<View?>
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            parkNews.clear()
            parkNews.addAll(t.data?.list ?: listOf())
            // Empty data resumes without touching the views, so those shown by an earlier load
            // stay as they were.
            if (parkNews.isEmpty()) {
                cont.resumeWith(Result.success(contentView))
                return@launch
            }
            if (contentView == null) {
                contentView = FlexboxLayout(context).apply {
                    flexDirection = FlexDirection.COLUMN
                    flexWrap = FlexWrap.NOWRAP
                    justifyContent = JustifyContent.FLEX_START
                    alignItems = AlignItems.STRETCH
                    setDividerDrawable(
                        ContextCompat.getDrawable(context, R.drawable.connector_flex_divider))
                    setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
                    layoutParams =
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            }
            val list = withContext(Dispatchers.Default) {
                val visibleViewList = arrayListOf<View>()
                if (parkNews.isEmpty()) {
                    return@withContext visibleViewList
                }
                // Example: 5 news items with 3 pooled views gives 2, so two views are created; 2
                // items with 5 pooled views gives -3.
                val diffNumber = parkNews.size - viewList.size
                if (diffNumber > 0) {
                    for (i in 0 until diffNumber) {
                        viewList.add(NewsItemView2(context))
                    }
                }
                // Binding runs in a child coroutine of withContext, which waits for it to finish
                // before visibleViewList is returned.
                launch(Dispatchers.Main.immediate) {
                    // Hide the surplus item views left over from a longer earlier list
                    if (diffNumber < 0) {
                        for (i in 0 until abs(diffNumber)) {
                            // With diffNumber -3 and 5 pooled views this hides indices 4, 3 and 2,
                            // leaving indices 0 and 1 for binding.
                            val index = viewList.size - 1 - i
                            if (index >= 0) {
                                viewList[index].visibility = View.GONE
                            }
                        }
                    }
                    // The pool holds at least parkNews.size views after the growth step, so
                    // indexing here stays in range.
                    for (i in 0 until parkNews.size) {
                        val view = viewList[i]
                        view.bind(parkNews[i])
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }
            try {
                // The container may already be on screen, so views are added on the main thread.
                withContext(Dispatchers.Main) {
                    contentView?.apply {
                        for (view in list) {
                            // Pooled views added by an earlier load are already in place.
                            if (view.visibility == View.VISIBLE && view.parent == null) {
                                addView(view)
                            }
                        }
                    }
                }
                // The container is resumed whether or not any new view had to be attached.
                cont.resumeWith(Result.success(contentView))
            } catch (e: Exception) {
                // As on a failed load, the container built so far is handed back.
                cont.resumeWith(Result.success(contentView))
            }
        }
    }

    /**
     * Item view pool that grows to the largest list seen and is never shrunk; surplus entries are
     * hidden rather than removed.
     */
    private val viewList = mutableListOf<NewsItemView2>()

    /**
     * Has no effect; views change only when a new load arrives.
     */
    override fun refresh() {

    }
}
