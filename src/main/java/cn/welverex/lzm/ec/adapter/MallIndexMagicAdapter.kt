/*
 * Feeds a MagicIndicator CommonNavigator with one title view per ViewPager page and a rounded fill
 * indicator. Each title and subtitle comes from mallRecommendGroups at the same index, and tapping
 * a title moves the pager to that page.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.IndexGroup
import cn.welverex.lzm.ec.ui.weidge.MallIndexPagerIndicator
import cn.welverex.lzm.ec.ui.weidge.MallIndexPagerTitleVIew
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class MallIndexMagicAdapter(private val vp: ViewPager, private val mallRecommendGroups: MutableList<IndexGroup>?) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val titleView = MallIndexPagerTitleVIew(context)
        // The title count follows the pager, so the group list needs at least that many entries. A
        // null list gives empty texts.
        titleView.title = mallRecommendGroups?.get(index)?.groupName ?: ""
        titleView.subTitle = mallRecommendGroups?.get(index)?.subTitle ?: ""
        titleView.titleColor = ContextCompat.getColor(context, R.color.c4)
        titleView.titleSelectedColor = ContextCompat.getColor(context, R.color.c1)
        titleView.subTitleColor = ContextCompat.getColor(context, R.color.c6)
        titleView.subTitleSelectedColor = ContextCompat.getColor(context, R.color.c9)
        titleView.setOnClickListener {
            vp.currentItem = index
        }
        return titleView
    }

    override fun getCount(): Int {
        // Returns zero while the pager has no adapter, so no titles are created until one is set.
        return vp.adapter?.count ?: 0
    }

    override fun getIndicator(context: Context): IPagerIndicator {
        val indicator = MallIndexPagerIndicator(context)
        indicator.setFillColor(ContextCompat.getColor(context, R.color.c1))
        indicator.setVerticalPadding(0)
        indicator.setHorizontalPadding(0)
        // The indicator has no vertical or horizontal padding, a 10dp corner radius and the same
        // c1 fill used for selected titles.
        indicator.setRoundRadius(context.dp2px(10))
        return indicator
    }
}
