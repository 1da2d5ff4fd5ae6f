/*
 * Builds the notice menu item. It observes the view model's notices and turns the "announcements"
 * list into a one-line marquee of titles; tapping the marquee opens a dialog for the title
 * currently shown. createItemViews suspends on the main dispatcher until the observer resumes it
 * with the inflated view or with null. A failure or an empty list gives null, so the result then
 * holds an empty list.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.dialog.NoticeDialog2
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.widget.UPMarqueeView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoticeViewFactory2 : MenuItemViewFactory {

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {

        return withContext(Dispatchers.Main) {
            val view = suspendCoroutine<View?> { cont ->
                indexVm.getNotices(menuGroup.isNet, !menuGroup.isNet).observe(owner, Observer {
                    // Any state other than Success or Failure is ignored, so the coroutine stays
                    // suspended until one of those two arrives.
                    when (it.state) {
                        ResourceState.Success -> initView(context, it, cont)
                        ResourceState.Failure -> cont.resume(null)
                    }
                })
            }
            MenuItemCreateResult(if (view == null) emptyList() else listOf(view))
        }

    }

    /**
     * Same observe-and-build flow as createItemViews, but returns the bare view, or null, without
     * wrapping it.
     */
    private suspend fun getNoticesAwait(vm: IndexVm, context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): View? {
        return suspendCoroutine { cont ->
            vm.getNotices(menuGroup.isNet, !menuGroup.isNet).observe(owner, Observer {
                when (it.state) {
                    ResourceState.Success -> initView(context, it, cont)
                    ResourceState.Failure -> cont.resume(null)
                }
            })
        }
    }

    private fun initView(context: Context, resource: Resource<Map<String, List<Notice>>>, cont: Continuation<View?>) {
        // Main.immediate runs the block at once when already on the main thread, as the observer
        // callback is, and inflation and view setup need that thread.
        GlobalScope.launch(Dispatchers.Main.immediate){

            val entityList = arrayListOf<Notice>().apply {
                // Missing data or a missing key yields an empty list, which then resumes with null
                // below.
                addAll(resource.data?.get("announcements") ?: emptyList())
            }

            if (entityList.isEmpty()) {
                cont.resume(null)
                return@launch
            }

            val view = LayoutInflater.from(context).inflate(R.layout.connector_item_notices_layout2, null)
            val marqueeView = view.findViewById<UPMarqueeView>(R.id.marquee_view)
            view.setOnClickListener {
                // displayedChild indexes the marquee's children, which are built in entityList
                // order, so index 2 maps to the third notice; the range check skips any index
                // outside the list.
                val index = marqueeView.displayedChild
                if (index in entityList.indices) {
                    (context as? FragmentActivity)?.let {
                        val tag = NoticeDialog2::class.java.simpleName
                        (it.supportFragmentManager.findFragmentByTag(tag) as? NoticeDialog2)?.let { last ->
                            it.supportFragmentManager.beginTransaction().run {
                                // Any dialog already under this tag is removed synchronously
                                // before a new one is shown, so only one is found under the tag;
                                // the state-loss variant still commits after the activity state is
                                // saved.
                                remove(last)
                                commitNowAllowingStateLoss()
                            }
                        }

                        // Only a FragmentActivity context shows the dialog; any other context
                        // makes the tap do nothing.
                        NoticeDialog2().show(it.supportFragmentManager, tag, entityList[index].title, entityList[index].content)
                    }
                }
            }

            val viewList = arrayListOf<TextView>()
            for (notice in entityList) {
                val textView = TextView(context)
                textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                textView.gravity = Gravity.CENTER_VERTICAL
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                textView.setTextColor(ContextCompat.getColor(context, R.color.c4))
                textView.maxLines = 1
                textView.ellipsize = TextUtils.TruncateAt.END
                textView.text = notice.title
                viewList.add(textView)
            }
            // The marquee gets one single-line, end-ellipsized title per notice, in list order.
            marqueeView.setViews(viewList)

            // Resumed only after the marquee is filled, so the caller gets a ready view.
            cont.resume(view)
        }

    }

    /**
     * Does nothing; the item isn't rebuilt on refresh.
     */
    override fun refresh() {}
}
