/*
 * Pager adapter for full-screen image browsing that creates one photo fragment per Uri when it is
 * constructed. Position i always maps to dataSets[i], and the page count is the size of that list.
 * The transition name and transition view for a position are taken from that page's fragment,
 * which lets the shared-element animation find its target.
 */
package cn.welverex.lzm.common.adapter

import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.ui.fragment.BaseTransitionFragment
import cn.welverex.lzm.common.ui.fragment.ImageByPhotoViewFragment
import cn.welverex.lzm.common.widget.DragChangedListener

class ImagePagerAdapter constructor(
    fm: FragmentManager?, dataSets: List<Uri>,
    isShareElement: Boolean, dragChangedListener: DragChangedListener?
) : BaseTransitionPagerAdapter(fm) {

    private val mFragments = ArrayList<BaseTransitionFragment>()

    /**
     * Every fragment is created eagerly and receives the same shared-element flag and drag
     * listener; an empty list gives a pager with zero pages.
     */
    init {
        for (i in dataSets.indices) {
            mFragments.add(ImageByPhotoViewFragment.newInstance(
                dataSets[i], isShareElement, dragChangedListener
            ))
        }
    }

    override fun getItem(position: Int): Fragment = mFragments[position]

    override fun getCount(): Int = mFragments.size

    override fun getBaseName(position: Int): String? {
        // Positions at or beyond the page count return null instead of throwing.
        return if (position < count) {
            mFragments[position].getBaseName()
        } else {
            null
        }
    }

    override fun getTransitionView(position: Int): View? =
        mFragments[position].getTransitionView()
}
