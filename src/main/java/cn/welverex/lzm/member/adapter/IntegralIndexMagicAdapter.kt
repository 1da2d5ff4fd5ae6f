/*
 * Supplies a MagicIndicator CommonNavigator with tab titles and an indicator for a ViewPager of
 * goods groups. The tab count follows the pager's adapter, titles come from mallRecommendGroups at
 * the same index, and tapping a tab switches the pager to that page.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.weidge.MallIndexPagerIndicator
import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import cn.welverex.lzm.member.widget.IntegralIndexPagerTitleVIew
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class IntegralIndexMagicAdapter(
    private val vp: ViewPager,
    private val mallRecommendGroups: MutableList<IntegralGoodsGroupEntity>?): CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = IntegralIndexPagerTitleVIew(context)
        // A null list or a null entry yields an empty title. When the list is present, it needs at
        // least as many entries as the pager has pages, because get throws for an index out of
        // range.
        titleView.title = mallRecommendGroups?.get(index)?.groupName ?:""
        titleView.titleColor = ContextCompat.getColor(context, R.color.c5)
        titleView.titleSelectedColor = ContextCompat.getColor(context, R.color.c4)
        // Titles use c5 normally and c4 when selected. A tap moves the pager to this index.
        titleView.setOnClickListener {
            vp.currentItem = index
        }
        return titleView
    }

    /**
     * This is 0 while the pager has no adapter, so no tabs are built.
     */
    override fun getCount(): Int= vp.adapter?.count ?: 0


    override fun getIndicator(context: Context): IPagerIndicator {
            val indicator =
                MallIndexPagerIndicator(context)
            // The indicator is filled with c1 and has zero padding and a zero corner radius.
            indicator.setFillColor(ContextCompat.getColor(context, R.color.c1))
            indicator.setVerticalPadding(0)
            indicator.setHorizontalPadding(0)
            indicator.setRoundRadius(dp2px(context, 0))
            return indicator
    }
}
