/*
 * Supplies a two-page fragment pager: a detail fragment at position 0 and a flow-list fragment at
 * position 1. Both fragments are created once, when the adapter is built.
 */
package cn.welverex.lzm.ugc.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import cn.welverex.lzm.ugc.ui.fragment.ActivityDetailFragment
import cn.welverex.lzm.ugc.ui.fragment.ActivityFlowListFragment

class ActivityContentAdapter(context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {
    private val fragments = arrayOf<Fragment>(ActivityDetailFragment(), ActivityFlowListFragment())

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The count is fixed at 2 to match the fragments array; getItem indexes that array directly,
     * so positions outside 0..1 throw.
     */
    override fun getCount(): Int {
        return 2
    }
}
