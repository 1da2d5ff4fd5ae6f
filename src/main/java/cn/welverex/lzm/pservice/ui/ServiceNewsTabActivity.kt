/*
 * Shows a pager of news tabs for one group. setup builds a custom top bar, reads a group id and
 * menu id from the launching intent, attaches a pager adapter built from the activity's fragment
 * and tab lists, and then observes the view model's tab load for that group. On success,
 * onServiceNewsTab refills both lists, creates one ServiceNewsFragment per tab, and installs a
 * navigator whose adapter reads titles and count back from the pager adapter. It then binds the
 * navigator to the pager and opens the tab whose menu id matches. Titles fade between two colours,
 * and the selected one is bold above a short line indicator.
 */
package cn.welverex.lzm.pservice.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.adapter.ServiceNewsPagerAdapter
import cn.welverex.lzm.pservice.data.dto.TabEntity
import cn.welverex.lzm.pservice.data.dto.TabGroupEntity
import cn.welverex.lzm.pservice.ui.fragment.ServiceNewsFragment
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_service_news_tab.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@Route(path = "/pservice/ServiceNewsTabActivity")
class ServiceNewsTabActivity : BaseActivity() {

    /**
     * The same list object is handed to ServiceNewsPagerAdapter in setup. Because it is a val,
     * onServiceNewsTab clears and refills it in place instead of replacing it.
     */
    private val mFragments: MutableList<ServiceNewsFragment> = arrayListOf()
    private val mTabList: MutableList<TabEntity> = arrayListOf()
    private lateinit var mAdapter: ServiceNewsPagerAdapter
    private lateinit var pServiceVm: PServiceVm

    private lateinit var topbarWrapper: QMUITopBarWrapper
    /**
     * Filled from the "groupId" extra in setup and passed to loadServiceNewsTab. It is 0 when the
     * extra is absent.
     */
    private var mGroupId = 0
    /**
     * Filled from the "menu_id" extra. It picks the initially shown tab, and when it is 0 or
     * matches no tab the pager stays where it is.
     */
    private var mMenuId = 0

    override fun setup() {
        setContentView(R.layout.activity_service_news_tab)

        // The view model is scoped to this activity, so it is shared with anything else that asks
        // the same provider for this activity.
        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        // 标题栏
        val toolBar = findViewById<QMUITopBarLayout>(R.id.tool_bar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.platform_service_all_service)
        titleView.visibility = View.VISIBLE
        // Long group names from onServiceNewsTab are capped at half the screen width and cut with
        // an ellipsis on one line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        // The right view is added empty and hidden, yet it still takes the top_bar_right_text id
        // and is kept in topbarWrapper.
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If the colour lookup or translucent status bar call throws, the stack trace is printed
        // and setup goes on with the default bar.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        mGroupId = intent.getIntExtra("groupId", 0)
        mMenuId = intent.getIntExtra("menu_id", 0)
        // The adapter is attached while both lists are still empty, and it is only notified of
        // data in onServiceNewsTab.
        mAdapter = ServiceNewsPagerAdapter(supportFragmentManager, mFragments, mTabList)
        vp.adapter = mAdapter

        // Only the Success state is handled. Any other state leaves the pager empty, and success
        // is always passed as true.
        pServiceVm.loadServiceNewsTab(mGroupId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onServiceNewsTab(true, it.data, it.message)
                }
            }
        })
    }

    /**
     * Does nothing unless success is true and entity is non-null.
     */
    private fun onServiceNewsTab(success: Boolean, entity: TabGroupEntity?, msg: String?) {
        if (success && entity != null) {
            topbarWrapper.centerTextView.text = entity.groupName
            mTabList.clear()
            mTabList.addAll(entity.tabs)
            var currItemPos = 0
            mFragments.clear()
            // If several tabs share mMenuId, the last one wins. For example, menu ids [3, 7, 7]
            // with mMenuId 7 give currItemPos 2.
            mTabList.forEachIndexed { i, it ->
                if (mMenuId == it.menuId) {
                    currItemPos = i
                }
                mFragments.add(ServiceNewsFragment.newInstance(it.menuId))
            }
            // A fresh navigator is built on every successful load, so its titles are regenerated
            // from the refilled lists.
            val commonNavigator = CommonNavigator(this)
            commonNavigator.adapter = NewsTabNavigatorAdapter()
            tabLayout.navigator = commonNavigator
            // This runs after mFragments and mTabList are refilled, so the navigator's getCount
            // and getPageTitle calls see the new tabs.
            mAdapter.notifyDataSetChanged()
            // ViewPagerHelper.bind forwards the pager's scroll and selection events to tabLayout,
            // so the indicator and title colours follow swipes.
            ViewPagerHelper.bind(tabLayout, vp)
            // The empty view appears only when the group has no tabs.
            viewDataEmpty.visibility = if (entity.tabs.isEmpty()) View.VISIBLE else View.GONE

            // Index 0 needs no move. Other indexes jump there without a scroll animation.
            if (currItemPos != 0) {
                vp!!.setCurrentItem(currItemPos, false)
            }
        }
    }

    inner class NewsTabNavigatorAdapter : CommonNavigatorAdapter() {
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val commonPagerTitleView = NewsTabTitleView(context)
            // A null page title is shown as an empty string.
            commonPagerTitleView.text = mAdapter.getPageTitle(index) ?: ""
            commonPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.c5)
            commonPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.c1)
            commonPagerTitleView.textSize = 14f

            commonPagerTitleView.setOnClickListener {
                vp.currentItem = index
            }
            return commonPagerTitleView
        }

        override fun getCount(): Int {
            return mAdapter.count
        }

        //指示器
        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            // In MODE_EXACTLY the line keeps the fixed 20dp lineWidth instead of matching the
            // title's width.
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            indicator.setColors(ContextCompat.getColor(context, R.color.c1))
            indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 20).toFloat()
            indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
            indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
            // Different interpolators for the line's two ends make it stretch and then shrink
            // while the pager is being dragged.
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(2.0f)
            return indicator
        }
    }

    /**
     * The colour fade comes from the superclass. These overrides only switch the text between bold
     * when selected and normal otherwise.
     */
    class NewsTabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

    }

}
