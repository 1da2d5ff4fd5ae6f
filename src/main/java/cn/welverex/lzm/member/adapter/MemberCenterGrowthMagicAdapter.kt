/*
 * Builds the MagicIndicator tab navigator for a ViewPager. Tab count and titles are read from the
 * pager's adapter on each call, so a pager with no adapter yields zero tabs. Tapping a title
 * switches the pager to that page. The indicator is a fixed-width colored line under the selected
 * title.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.member.R

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MemberCenterGrowthMagicAdapter(private val vp: ViewPager) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        return ColorTransitionPagerTitleView(context).apply {
            // Null when the pager has no adapter, which leaves the title blank.
            text = vp.adapter?.getPageTitle(index)
            normalColor = ContextCompat.getColor(context, R.color.c4)
            selectedColor = ContextCompat.getColor(context, R.color.c1)
            setTextSize(14F)
            setOnClickListener {
                // Switches the pager directly to the tapped index.
                vp.currentItem = index
            }
        }
    }

    override fun getCount(): Int {
        return vp.adapter?.count?:0
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            // MODE_EXACTLY uses lineWidth instead of the title's width, giving a 42dp by 2dp line
            // with 1dp rounded corners.
            mode = LinePagerIndicator.MODE_EXACTLY
            setColors(ContextCompat.getColor(context,R.color.c1))
            lineWidth = QMUIDisplayHelper.dp2px(context,42).toFloat()
            lineHeight = QMUIDisplayHelper.dp2px(context,2).toFloat()
            roundRadius = QMUIDisplayHelper.dp2px(context,1).toFloat()
            // The start and end edges use different interpolators, so while scrolling the line's
            // two ends move at different speeds.
            startInterpolator = AccelerateInterpolator()
            endInterpolator = DecelerateInterpolator(2.0f)
        }
    }
}
