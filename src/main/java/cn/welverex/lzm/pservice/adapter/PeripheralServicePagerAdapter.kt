/*
 * Supplies a view pager with one list fragment per service type, with the type names as page
 * titles. The setData method replaces both lists together, and page positions are resolved against
 * the current fragment list.
 */
package cn.welverex.lzm.pservice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceTypeEntity
import cn.welverex.lzm.pservice.ui.fragment.PeripheralServiceListFragment

class PeripheralServicePagerAdapter(fm: FragmentManager, fragments: MutableList<PeripheralServiceListFragment>?, titles: MutableList<PeripheralServiceTypeEntity>?) : FragmentStatePagerAdapter(fm
) {

    /**
     * Nullable, but the count, item, position and title lookups dereference these directly, so
     * both must be set before the pager queries this adapter.
     */
    private var fragments = fragments
    private var titles = titles

    fun setData(fragments: MutableList<PeripheralServiceListFragment>, titles: MutableList<PeripheralServiceTypeEntity>) {
        this.fragments = fragments
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fragments!!.size
    }

    override fun getItem(p0: Int): Fragment {
        return fragments!![p0]
    }

    /**
     * A fragment missing from the new list returns POSITION_NONE, so the pager drops it; the
     * others keep their index after setData.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments!!.indexOf(`object`)
        return if (index == -1) {
            POSITION_NONE
        } else {
            index
        }
    }



    override fun getPageTitle(position: Int): CharSequence? {
        return titles!![position].name
    }

}
