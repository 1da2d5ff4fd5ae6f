/*
 * Feeds a MagicIndicator common navigator with one bold tab title per page of the given ViewPager.
 * Titles and the tab count are read from the pager's current adapter, so the tabs follow whatever
 * that adapter reports. The line under the tabs is a FoodIndexPagerIndicator.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.weidge.FoodIndexPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class FoodIndexMagicAdapter constructor(private val vp: ViewPager) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val view = ColorTransitionPagerTitleView(context)
        // The title is null while the pager has no adapter.
        view.text = vp.adapter?.getPageTitle(index)
        view.typeface = Typeface.DEFAULT_BOLD
        view.normalColor = ContextCompat.getColor(context, R.color.c6)
        view.selectedColor = ContextCompat.getColor(context, R.color.c4)
        view.textSize = 18f
        // A tab's index equals its page index, so a click selects the matching page.
        view.setOnClickListener { vp.currentItem = index }
        return view
    }

    override fun getCount(): Int {
        // With no adapter attached, no tabs are drawn.
        return vp.adapter?.count ?: 0
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return FoodIndexPagerIndicator(context)
    }
}
