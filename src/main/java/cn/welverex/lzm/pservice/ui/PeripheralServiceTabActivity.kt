/*
 * Shows peripheral service categories as tabs over a view pager, with one list fragment per
 * category. setup builds a custom top bar with a bold title, a back button and a hidden right
 * text, then reads groupId from the intent and attaches the pager adapter to the shared mFragments
 * and mTabList lists. It then observes the view model's tab load for that group. On success a
 * non-empty result replaces both lists, a new navigator is built from the adapter's titles and
 * count, and the indicator is bound to the pager. The empty view is toggled on each successful
 * load.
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
import cn.welverex.lzm.pservice.adapter.PeripheralServicePagerAdapter
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceTypeEntity
import cn.welverex.lzm.pservice.ui.fragment.PeripheralServiceListFragment
import cn.welverex.lzm.pservice.ui.vm.PServiceVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_peripheral_service_tab.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

@Route(path = "/pservice/PeripheralServiceTabActivity")
class PeripheralServiceTabActivity : BaseActivity() {
    /**
     * Shared by reference with mAdapter and filled in onPeripheralServiceTab in the same order as
     * mTabList, so page i always belongs to tab i.
     */
    private val mFragments = mutableListOf<PeripheralServiceListFragment>()
    private val mTabList = mutableListOf<PeripheralServiceTypeEntity>()
    /**
     * Read lazily on first access in setup; it is null when the extra is missing.
     */
    private val groupTitle by lazy { intent?.getStringExtra("groupTitle") }

    private lateinit var mAdapter: PeripheralServicePagerAdapter

    private lateinit var pServiceVm: PServiceVm

    private var mGroupId = 0
    override fun setup() {
        setContentView(R.layout.activity_peripheral_service_tab)
        pServiceVm = ViewModelProviders.of(this).get(PServiceVm::class.java)

        val centerView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerView.text = getString(R.string.platform_service_peripheral_service)
        centerView.visibility = View.VISIBLE
        // Limits the title to half the screen width so that long text ends in an ellipsis on one
        // line.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        tool_bar.setCenterView(centerView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        // The back button only closes this activity.
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        tool_bar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        // The right text stays hidden here and does nothing on click
        rightText.setOnClickListener { }
        tool_bar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while colouring the bar or status bar is printed and skipped, so setup
        // continues and light mode is still applied.
        try {
            tool_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorCutLine))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.colorCutLine))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val topBarWrapper = QMUITopBarWrapper(backButton, centerView, rightText, tool_bar)
        // The title from the intent replaces the default only when it is present and non-empty.
        groupTitle?.let {
            if (it.isNotEmpty()) {
                topBarWrapper.resetCenterText(it)
            }
        }

        // Defaults to 0 when the caller passes no groupId.
        mGroupId = intent.getIntExtra("groupId", 0)

        // Must be assigned before the load is observed, because the result handler calls
        // mAdapter.notifyDataSetChanged and the navigator reads mAdapter.count.
        mAdapter = PeripheralServicePagerAdapter(supportFragmentManager, mFragments, mTabList)
        vp.adapter = mAdapter

        // Only the Success state reaches the handler; other states are ignored, so the empty view
        // keeps its previous visibility.
        pServiceVm.loadPeripheralServiceTab(mGroupId).observe(this, Observer { res ->
            when (res.state) {
                ResourceState.Success -> {
                    onPeripheralServiceTab(true, res.data, res.message)
                }
                else -> {

                }
            }
        })
    }

    /**
     * 加载外围服务Tab分类
     */
    private fun onPeripheralServiceTab(success: Boolean, list: List<PeripheralServiceTypeEntity>?, msg: String?) {
        // A null or empty list leaves the existing tabs and fragments untouched.
        if (success && list?.isNotEmpty() == true) {
            mTabList.clear()
            mTabList.addAll(list)

            // Fragments are rebuilt in tab order, and each one is created from its tab's
            // classificationId.
            mFragments.clear()
            mTabList.forEach {
                mFragments.add(PeripheralServiceListFragment.newInstance(it.classificationId))
            }
            //Tab
            val mTabAdapter = NewsTabNavigatorAdapter()
            // A new navigator is created on each load, so its tab count matches the freshly filled
            // lists.
            val commonNavigator = CommonNavigator(this)
            commonNavigator.adapter = mTabAdapter
            tabLayout.navigator = commonNavigator
            // Runs after both lists are replaced, so the pager picks up the new pages before the
            // indicator is bound to it.
            mAdapter.notifyDataSetChanged()
            ViewPagerHelper.bind(tabLayout, vp)
        }
        // For a null list, isEmpty() gives null and null != false is true, so the view is shown.
        // An empty list also shows it, and a non-empty list hides it.
        viewDataEmpty.visibility = if (list?.isEmpty() != false) View.VISIBLE else View.GONE
    }

    /**
     * Takes titles and the count from mAdapter, so the tabs always mirror the pager's pages.
     */
    inner class NewsTabNavigatorAdapter : CommonNavigatorAdapter() {
        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val simplePagerTitleView = ServiceNewsTabActivity.NewsTabTitleView(context)
            // A null page title becomes an empty string.
            simplePagerTitleView.text = mAdapter.getPageTitle(index) ?: ""
            simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.c5))
            simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.c1))
            simplePagerTitleView.textSize = 14f
            // Tapping a tab moves the pager to that tab's page.
            simplePagerTitleView.setOnClickListener {
                vp.currentItem = index
            }
            return simplePagerTitleView
        }

        override fun getCount(): Int {
            return mAdapter.count
        }

        override fun getIndicator(context: Context): IPagerIndicator? {
            val linePagerIndicator = LinePagerIndicator(context)
            // MODE_EXACTLY uses the fixed lineWidth below, a 20dp line that is 2dp tall with a 1dp
            // corner radius, instead of the title's width.
            linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
            linePagerIndicator.setColors(ContextCompat.getColor(context, R.color.c1))
            linePagerIndicator.lineWidth = QMUIDisplayHelper.dp2px(context, 20).toFloat()
            linePagerIndicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
            linePagerIndicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
            // The start edge accelerates and the end edge decelerates while the pager scrolls
            // between tabs.
            linePagerIndicator.startInterpolator = AccelerateInterpolator()
            linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)
            return linePagerIndicator
        }

    }

}
