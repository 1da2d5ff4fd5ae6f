/*
 * Builds the food index pages from a list of IndexGroup entries. A goods group becomes a
 * FoodGoodsFragment for its groupId, and any other group becomes a FoodShopsFragment. The pager
 * creates fragments through getItem and removes them through destroyItem, and this adapter records
 * each live fragment along with the position it was made for. When groups is replaced and
 * notifyDataSetChanged is called, getItemPosition compares those recorded positions with the new
 * list to keep or drop each page, and then every live fragment is asked to reload.
 */
package cn.welverex.lzm.ec.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.fragment.FoodGoodsFragment
import cn.welverex.lzm.ec.ui.fragment.FoodShopsFragment

class FoodIndexPagerAdapter constructor(fm: FragmentManager, var groups: List<IndexGroup>?, val empty: Boolean = false)
    : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val group = groups?.get(position)
        val fragment: BaseFragment

        if (group != null && group.contentKind == IndexGroup.GOODS) {
            // Goods pages are keyed by groupId, using 0 when it is null. All non-goods pages share
            // the key -1, so only one shops position is remembered.
            positionMap[group.groupId ?: 0] = position
            fragment = FoodGoodsFragment.getInstance(group.groupId ?: 0)
        } else {
            positionMap[-1] = position
            fragment = FoodShopsFragment()
        }
        // Kept so that reloadFragmentData can reach every fragment that is still alive.
        fragments.add(fragment)
        return fragment
    }

    override fun getCount(): Int {
        return groups?.size ?: 0
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return groups?.get(position)?.groupName
    }

    // ---------------------------------- DATA CHANGE ----------------------------------
    /**
     * 以下代码用于支持 {@link #notifyDataSetChanged()} 局部刷新
     */
    private val positionMap = HashMap<Int, Int>()
    private val fragments = ArrayList<Fragment>()
    /**
     * The pager calls this for each live page after notifyDataSetChanged. POSITION_UNCHANGED keeps
     * the fragment, while POSITION_NONE makes the pager destroy it and ask getItem for a new one.
     */
    override fun getItemPosition(obj: Any): Int {
        return when (obj) {
            is FoodGoodsFragment -> getItemPositionByGoods(obj)
            is FoodShopsFragment -> getItemPositionByShops(obj)
            else -> super.getItemPosition(obj)
        }
    }

    @Suppress("LiftReturnOrAssignment")
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        when (obj) {
            is FoodGoodsFragment -> {
                // Removing the entries here keeps positionMap and fragments limited to the pages
                // the pager still holds.
                positionMap.remove(obj.groupId)
                fragments.remove(obj)
            }
            is FoodShopsFragment -> {
                positionMap.remove(-1)
                fragments.remove(obj)
            }
        }
        super.destroyItem(container, position, obj)
    }

    private fun getItemPositionByGoods(fragment: FoodGoodsFragment): Int {
        val originPosition = positionMap[fragment.groupId]
        val newGroup = groups?.firstOrNull { it.groupId == fragment.groupId }
        // 如果分组没变，更新数据
        if (newGroup != null && originPosition == groups?.indexOf(newGroup)) {
            return PagerAdapter.POSITION_UNCHANGED
        }
        return PagerAdapter.POSITION_NONE
    }

    private fun getItemPositionByShops(fragment: FoodShopsFragment): Int {
        val originPosition = positionMap[-1]
        val newGroup = groups?.firstOrNull { it.contentKind != IndexGroup.GOODS }
        // 如果分组没变，更新数据
        if (newGroup != null && originPosition == groups?.indexOf(newGroup)) {
            return PagerAdapter.POSITION_UNCHANGED
        }
        return PagerAdapter.POSITION_NONE
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // The base call lets the pager re-check every page first. Fragments it destroys leave the
        // list through destroyItem before the rest are told to reload.
        reloadFragmentData()
    }

    private fun reloadFragmentData() {
        for (fragment in fragments) {
            when (fragment) {
                is FoodGoodsFragment -> fragment.reloadData()
                is FoodShopsFragment -> fragment.reloadData()
            }
        }
    }
}
