/*
 * Serves a fixed list of fragments to a ViewPager, with three hard-coded tab titles and the
 * user-visible-hint lifecycle behavior.
 */
package cn.welverex.lzm.member.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class LazyFragmentAdapter(fm: FragmentManager, var fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {

    private val titleList = mutableListOf<String>("商品详情", "获奖记录", "投注记录")

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles exist only for positions 0 to 2, so the fragment list must not have more than
        // three entries.
        return titleList[position]
    }
}
