/*
 * Pages a replaceable list of ServiceNewsFragment objects, taking each tab title from the
 * TabEntity at the same index. The setData method swaps both lists and notifies the pager. The
 * pager then asks getItemPosition about each page, which drops fragments that are no longer in the
 * list.
 */
package cn.welverex.lzm.pservice.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.welverex.lzm.pservice.data.dto.TabEntity
import cn.welverex.lzm.pservice.ui.fragment.ServiceNewsFragment

class ServiceNewsPagerAdapter(fm: FragmentManager, private var fragments: List<ServiceNewsFragment>?,
                              private var titles: List<TabEntity>?) : FragmentStatePagerAdapter(fm) {


    /**
     * The titles list must have at least as many entries as the fragments list, because
     * getPageTitle uses the same positions.
     */
    fun setData(fragments: List<ServiceNewsFragment>, titles: List<TabEntity>) {
        this.fragments = fragments
        this.titles = titles
        notifyDataSetChanged()
    }


    override fun getCount(): Int {
        return fragments!!.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }

    /**
     * A fragment missing from the new list returns POSITION_NONE, so the pager removes that page.
     * A fragment still in the list moves to its new index.
     */
    override fun getItemPosition(`object`: Any): Int {
        val index = fragments!!.indexOf(`object`)
        if (index == -1) {
            return POSITION_NONE
        } else {
            return index
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles!![position].title
    }

}
