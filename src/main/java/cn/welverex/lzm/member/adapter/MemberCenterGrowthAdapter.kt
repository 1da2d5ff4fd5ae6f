/*
 * Pages through task lists, one page per inner list. Each page is a new RecyclerView with a
 * vertical LinearLayoutManager and a MemberTaskAdapter, built in instantiateItem. The view itself
 * is returned as the page key, so isViewFromObject only checks equality and destroyItem just
 * removes the view from the container.
 */
package cn.welverex.lzm.member.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.NonNull
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import cn.welverex.lzm.member.data.bean.TaskEntity

class MemberCenterGrowthAdapter(
    private val activity: Activity,
    private val taskTotalList: List<MutableList<TaskEntity>>
) : PagerAdapter() {
    override fun getCount(): Int {
        return taskTotalList.size
    }

    override fun isViewFromObject(@NonNull view: View, @NonNull `object`: Any): Boolean {
        return view == `object`
    }

    @NonNull
    override fun instantiateItem(@NonNull container: ViewGroup, position: Int): View {
        val rv = RecyclerView(container.context)
        rv.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rv.layoutManager = LinearLayoutManager(container.context)
        // An out-of-range position gets an empty RecyclerView that has no adapter and is never
        // added to the container.
        if (position >= taskTotalList.size) return rv
        val list = taskTotalList[position]
        rv.adapter = MemberTaskAdapter(activity, list)
        container.addView(rv)
        return rv
    }

    override fun destroyItem(@NonNull container: ViewGroup, position: Int, @NonNull `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles depend on position only, not on the lists: 0 is "All", 1 is "Daily tasks", and
        // every later position is "Beginner tasks".
        return when (position) {
            0 -> {
                "全部"
            }
            1 -> {
                "日常任务"
            }
            else -> {
                "新手任务"
            }
        }
    }

}
