/*
 * Fragment pager base whose subclasses also report, per position, a name and a view for
 * shared-element transitions; a null manager throws at construction.
 */
package cn.welverex.lzm.common.adapter

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class BaseTransitionPagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

    abstract fun getBaseName(position: Int): String?
    abstract fun getTransitionView(position: Int): View?
}
