/*
 * Supplies one IntegralGoodsFragment per goods group to a ViewPager and titles each tab with the
 * group name. getItem records each groupId's position in positionMap and keeps every fragment it
 * creates in a list, and destroyItem removes both entries again. After groups is replaced and
 * notifyDataSetChanged runs, getItemPosition compares a fragment's recorded position with its
 * group's current index, so moved or removed groups are rebuilt, and every fragment still held is
 * told to reload.
 */
package cn.welverex.lzm.member.adapter

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import cn.welverex.lzm.member.ui.fragment.IntegralGoodsFragment

class IntegralIndexPagerAdapter(fm: FragmentManager, var groups: List<IntegralGoodsGroupEntity>?) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Maps a groupId to the position its fragment was built at; getItemPosition reads it to detect
     * a group that has moved.
     */
    private val positionMap = HashMap<Int, Int>()
    override fun getItem(position: Int): Fragment {
        val entity = groups?.get(position)
        positionMap[entity?.groupId ?: 0] = position
        val instance = IntegralGoodsFragment.getInstance(entity?.groupId ?: 0)
        fragments.add(instance)
        return instance
    }

    override fun getCount(): Int {
        return groups?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return groups?.get(position)?.groupName
    }

    /* 每次修改固定tab时，需要动态修改界面，原有的 fragment缓存会造成问题
     * 这里把position相同且id不同的fragment 删除, 同时id也不存在的也删除
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is IntegralGoodsFragment) {
            positionMap.remove(`object`.groupId)
            fragments.remove(`object`)
        }
        super.destroyItem(container, position, `object`)
    }

    override fun getItemPosition(`object`: Any): Int {
        if (`object` is IntegralGoodsFragment) {
            val fragment = `object`
            val builtPosition = positionMap[fragment.groupId]
            val entity = groups?.firstOrNull { it.groupId == fragment.groupId }
            // Example: group 7 was built at position 2, but in the new list it sits at index 0, so
            // POSITION_NONE is returned and the pager recreates it; a group no longer in the list
            // also gets POSITION_NONE.
            return if (entity == null || builtPosition != groups?.indexOf(entity)) {
                POSITION_NONE
            } else {
                POSITION_UNCHANGED
            }
        }
        // Any other object keeps its place.
        return POSITION_UNCHANGED
    }

    /* 如果调用该方法，则所有的fragment都会重新加载数据 */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Reloads every fragment still in the list, including those whose position did not change.
        reloadFragmentData()
    }

    /** 需要重新加载数据的，是所有已被创建过的 fragment */
    private fun reloadFragmentData() {
        fragments.forEach { fragment ->
            if (fragment is IntegralGoodsFragment) {
                fragment.reloadData()
            }
        }
    }

}
