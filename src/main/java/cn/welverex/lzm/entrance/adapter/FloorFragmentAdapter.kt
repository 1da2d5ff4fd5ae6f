/*
 * Pager adapter that shows one FloorFragment per FloorInfo, all sharing the same door. getCount
 * follows the list size.
 */
package cn.welverex.lzm.entrance.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.welverex.lzm.entrance.entity.FloorInfo
import cn.welverex.lzm.entrance.entity.LLingDoor
import cn.welverex.lzm.entrance.ui.fragment.FloorFragment

class FloorFragmentAdapter(fm: FragmentManager,
                           private val lLingDoor: LLingDoor,
                           private val floorInfos: List<FloorInfo>) : FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    /**
     * A fresh fragment is requested for each position. BEHAVIOR_SET_USER_VISIBLE_HINT makes pages
     * receive setUserVisibleHint calls.
     */
    override fun getItem(position: Int): Fragment = FloorFragment.getInstance(lLingDoor, floorInfos[position])
    override fun getCount(): Int = floorInfos.size

    fun refreshCurrentPage(position: Int) {

    }


    /**
     * Bounds-checked lookup. For a list of 3, positions 0 to 2 return a group, while -1 or 3
     * return null.
     */
    fun getCurrentGroup(position: Int): FloorInfo? {
        if (position >= 0 && position < floorInfos.size) {
            return floorInfos[position]
        }
        return null
    }

}
