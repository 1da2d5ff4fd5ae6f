/*
 * Supplies a ViewPager with one IndianaIndexFragment per nameList entry, built from the entry's
 * Int value. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed
 * state.
 */
package cn.welverex.lzm.member.ui.indiana

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kotlin.Pair

internal class MyPagerAdapter(private val context: Context, fragmentManager: FragmentManager, private val nameList: List<Pair<String, Int>>) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        return nameList.size
    }

    /**
     * If getInstance returns null, a blank Fragment is used, so the pager still gets a page.
     */
    override fun getItem(position: Int): Fragment {
        // 返回实例化的fragment
        return IndianaIndexFragment.getInstance(context, nameList[position].second) ?: Fragment()
    }
}
