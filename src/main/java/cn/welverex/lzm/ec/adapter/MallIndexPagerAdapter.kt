/*
 * Supplies one MallGoodsFragment page per entry of groups, titled by the group name. getItem and
 * destroyItem keep positionMap and fragmentList in step with the live pages. After groups is
 * reassigned, notifyDataSetChanged lets getItemPosition decide which pages survive, then asks each
 * tracked fragment to reload.
 */
package cn.welverex.lzm.ec.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.fragment.MallGoodsFragment

class MallIndexPagerAdapter(fm: FragmentManager, var groups: List<IndexGroup>?) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Maps a group id to the position its page was built at. A later page with the same id
     * overwrites the entry.
     */
    private val positionMap = HashMap<Int, Int>()
    private val fragmentList = ArrayList<Fragment>()

    override fun getItem(position: Int): Fragment {
        val group = groups?.get(position)
        val groupId = group?.groupId ?: 0
        positionMap[groupId] = position
        val fragment = MallGoodsFragment.getInstance(group?.groupId ?: 0)
        fragmentList.add(fragment)
        return fragment
    }

    override fun getCount(): Int {
        return groups?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return groups?.get(position)?.groupName
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is MallGoodsFragment) {
            positionMap.remove(obj.groupId)
            fragmentList.remove(obj)
        }
        super.destroyItem(container, position, obj)
    }

    override fun getItemPosition(obj: Any): Int {
        return if (obj is MallGoodsFragment) {
            // Example: a page is built at position 2 for group 7. If the new list holds group 7 at
            // index 1, then 2 ≠ 1 gives POSITION_NONE and the page is rebuilt.
            val oldPosition = positionMap[obj.groupId]
            val group = groups?.find { it.groupId == obj.groupId }
            // Keep the page only if its group is still present at the same position
            if (group != null && oldPosition == groups?.indexOf(group)) {
                POSITION_UNCHANGED
            } else {
                POSITION_NONE
            }
        } else {
            POSITION_UNCHANGED
        }
    }

    override fun notifyDataSetChanged() {
        // Super runs first so that pages discarded as POSITION_NONE leave fragmentList through
        // destroyItem before the reload loop.
        super.notifyDataSetChanged()
        reloadFragmentData()
    }

    private fun reloadFragmentData() {
        for (fragment in fragmentList) {
            if (fragment is MallGoodsFragment) {
                fragment.reloadData()
            }
        }
    }
}
