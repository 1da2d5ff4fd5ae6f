/*
 * Hosts the points treasure home screen: a custom top bar, a button to the user's own records, and
 * three tab pages driven by nameList. setup sets the layout before building the title bar and the
 * pager, because both read views from it. The tab strip and the ViewPager share nameList and are
 * linked by ViewPagerHelper, so tab taps, swipes and the indicator stay in step. onResume and
 * onPause together time each visible period and report it as an event.
 */
package cn.welverex.lzm.member.ui.indiana

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.common.R as CommonR
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_indiana_index.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registers the screen under this path, so it can be opened through ARouter by path.
 */
@Route(path = "/member/IndianaIndexActivity")
class IndianaIndexActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_indiana_index)

        setTitleBar()

        findViewById<TextView>(R.id.btnMyIndiana).setOnClickListener {
            MyIndianaActivity.lunch(this)
        }

        initViewPager()
    }

    private fun setTitleBar() {
        // Centered bold title
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.integral_indiana)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut to one line ending in an ellipsis,
        // which leaves room for the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        // Back button on the left
        val backButton = QMUIAlphaImageButton(this)
        // The button is 40dp square with 10dp padding on every side, which leaves a 20dp area that
        // FIT_XY fills with the icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, CommonR.id.left_back_icon)

        // Rules text on the right, opens the web page
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, R.color.c4))
        rightText.text = getString(R.string.dolphin_show)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // Navigates to the web view route with a WebParam that carries the rules page address
            // and the same label text.
            val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
            postcard.withSerializable("web_param", WebParam("https://static.example/clause/treasure.html",
                null, true, getString(R.string.dolphin_show)))
            postcard.navigation(this)
        }
        titleBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)

        // A failure while applying the bar and status bar colours is only printed, so the screen
        // still opens. Light status bar mode is set afterwards in either case.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c8))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c8))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
    }

    override fun onResume() {
        super.onResume()
        // Marks the start of a visible period, and onPause reports the elapsed milliseconds. For
        // example, a resume at 10,000 ms and a pause at 13,500 ms sends 3,500.
        mStartTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        EventCollectUtil.onEventTime(this, "indiana_index_view_time", System.currentTimeMillis() - mStartTime)
    }

    private fun initViewPager() {
        initTab()

        // With three pages, a limit of 3 covers both other pages from any position, so no page is
        // destroyed when switching tabs.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = adapter
        // Starts on index 1, the second entry of nameList, instead of the first.
        viewPager.currentItem = 1
    }

    private var mStartTime: Long = 0L
    /**
     * Each pair holds a tab title and a number. The same list is passed to the tab navigator and
     * to MyPagerAdapter.
     */
    val nameList = listOf<Pair<String, Int>>(Pair("未开始", 1), Pair("进行中", 2), Pair("已开奖", 3))
    /**
     * Lazy, so it is created on first use in initViewPager rather than while the activity is being
     * constructed.
     */
    private val adapter: MyPagerAdapter by lazy { MyPagerAdapter(this, supportFragmentManager, nameList) }

    private fun initTab() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return nameList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.text = nameList[index].first
                colorTransitionPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorTransitionPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.c6)
                colorTransitionPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.c1)
                // Tapping a title selects the matching page, and the pager then moves the
                // indicator through the binding below.
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY makes the line use lineWidth, a fixed 25dp, rather than the width
                // of the title.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(ContextCompat.getColor(context, R.color.c1))
                indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 25).toFloat()
                indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                // The start edge accelerates and the end edge decelerates, so the line stretches
                // and then shrinks as it moves between tabs.
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }
        // Adjust mode spreads the three titles across the full width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        magicIndicator.navigator = commonNavigator

        // Forwards page scrolling and selection from viewPager to magicIndicator, so the indicator
        // and the title colours follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager)
    }
}
