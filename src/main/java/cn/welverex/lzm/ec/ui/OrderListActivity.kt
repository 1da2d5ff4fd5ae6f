/*
 * Shows the user's orders as swipeable pages, one per order status, with a tab strip above them
 * and a custom top bar. setup builds the bar and reads the "type" extra. It then fills
 * orderStatuses, creates one OrderListFragment per status and hands both lists to
 * OrderPagerAdapter before calling initTab, whose tab titles and count are read from that adapter,
 * so that order of steps must hold. Opening on the evaluation page, or tapping its tab, records a
 * count event.
 */
package cn.welverex.lzm.ec.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.DisplayMetrics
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
import androidx.fragment.app.Fragment

import cn.welverex.lzm.common.data.bean.OrderStatus
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.OrderPagerAdapter
import cn.welverex.lzm.ec.ui.fragment.OrderListFragment

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.ec_activity_order_list.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * This path must match the one built in lunch, or navigation finds no target.
 */
@Route(path = "/ec/OrderListActivity")
class OrderListActivity : BaseActivity() {

    /**
     * Index of the starting page, taken from the "type" extra; -1 when the extra is missing, which
     * leaves the pager on its default first page.
     */
    private var type: Int = 0

    companion object {
        /**
         * Opens this screen through ARouter with type as the starting page index; for example 4
         * selects the fifth status, the evaluation page, because the order of initOrderStatus
         * defines the indexes.
         */
        fun lunch(context: Context, type: Int) {
            val postcard = ARouterUtil.getARouter().build("/ec/OrderListActivity")
            postcard.withInt("type", type)
            postcard.navigation(context)
        }
    }

    /**
     * Set in setup and read by the tab adapter in initTab; while it is null the tab strip shows no
     * titles and a count of 0.
     */
    var pagerAdapter: cn.welverex.lzm.ec.adapter.OrderPagerAdapter? = null
    /**
     * Lazy so getString runs only once the activity can resolve resources; the same text is both a
     * tab title and the value isClickEva compares against.
     */
    private val evaluationText by lazy { getString(cn.welverex.lzm.ec.R.string.order_wait_evaluation) }

    /**
     * Kept parallel to orderStatuses: the fragment at index i lists orders of the status at index
     * i.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun setup() {
        setContentView(R.layout.ec_activity_order_list)
        val qmuiTopBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.title_activity_my_order)
            visibility = View.VISIBLE
            // The title is capped at half the screen width and shown on one line, cut with an
            // ellipsis at the end.
            maxWidth = getScreenWidth(this@OrderListActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        qmuiTopBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                    dp2px(this@OrderListActivity, 40),
                    dp2px(this@OrderListActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(this@OrderListActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        qmuiTopBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // The right-hand text starts empty and GONE, and its click listener does nothing.
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@OrderListActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@OrderListActivity, 20), 0,
                    QMUIDisplayHelper.dp2px(this@OrderListActivity, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        qmuiTopBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Failures while colouring the bar or making the status bar translucent are only printed,
        // so setup still goes on.
        try {
            qmuiTopBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, qmuiTopBar)

        // Falls back to -1 both when the intent is null and when it has no "type" extra.
        type = intent?.getIntExtra("type", -1) ?: -1
        // Must run before the loop below, since fragments are built from orderStatuses.
        initOrderStatus()

        orderStatuses.forEach {
            // Each fragment gets the status string, which is null for the "all" page and "3,2" for
            // the page that covers two codes.
            fragments.add(OrderListFragment.newInstance(it.strStatus))
        }

        pagerAdapter = OrderPagerAdapter(supportFragmentManager, fragments, orderStatuses, this)
        vpOrder.adapter = pagerAdapter
        vpOrder.offscreenPageLimit = 5
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        initTab()
        if (type != -1) {
            // Only a value other than -1 moves the pager; the tab strip follows through the
            // binding made in initTab.
            vpOrder.currentItem = type
        }
        try {
            // Counts an evaluation event when the screen opens on that page; any exception from
            // the title lookup, such as one for index -1, is ignored.
            isClickEva(pagerAdapter?.getPageTitle(type)?.toString() ?: "")
        } catch (e: Exception) {
        }
        // Replaces the earlier limit of 5 so that every page stays alive while swiping; with the
        // five statuses here the value is still 5.
        vpOrder.offscreenPageLimit = fragments.size
    }

    /**
     * 初始化订单 Tab 条目
     */
    private fun initTab() {
        magicIndicator.run {
            navigator =
                    CommonNavigator(this@OrderListActivity).apply {
                        scrollPivotX = 0.65f
                        adapter = object : CommonNavigatorAdapter() {
                            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                                return OrderListPagerTitleView(context).apply {
                                    // Falls back to an empty title when the adapter is not yet
                                    // set.
                                    val pageTitle = pagerAdapter?.getPageTitle(index) ?: ""
                                    text = pageTitle
                                    // Normal and selected colours are the same, so the colour
                                    // transition has no visible effect; selection is shown by the
                                    // bold typeface of OrderListPagerTitleView.
                                    normalColor = ContextCompat.getColor(context, R.color.c4)
                                    selectedColor = ContextCompat.getColor(context, R.color.c4)
                                    textSize = 12.0f
                                    setOnClickListener {
                                        vpOrder.currentItem = index
                                        // Only a tap records the evaluation event; swiping to that
                                        // page does not call isClickEva.
                                        isClickEva(pageTitle.toString())
                                    }
                                }
                            }

                            /**
                             * pagers 为 Fragments
                             */
                            override fun getCount(): Int {
                                return pagerAdapter?.count ?: 0
                            }

                            override fun getIndicator(context: Context): IPagerIndicator {
                                return LinePagerIndicator(context).apply {
                                    // MODE_EXACTLY gives the underline the fixed 34dp lineWidth
                                    // below, whatever the width of the title.
                                    mode = LinePagerIndicator.MODE_EXACTLY
                                    setColors(ContextCompat.getColor(context, R.color.c1))
                                    lineWidth = QMUIDisplayHelper.dp2px(context, 34).toFloat()
                                    lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                                    roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                                    startInterpolator = AccelerateInterpolator()
                                    endInterpolator = DecelerateInterpolator(2.0f)
                                }
                            }
                        }
                        // Adjust mode spreads the tabs over the full strip width instead of
                        // scrolling them.
                        isAdjustMode = true
                    }
            vpOrder.removeAllViews()
            // Links pager page changes to the indicator, so swipes move the underline and switch
            // which title is bold.
            ViewPagerHelper.bind(magicIndicator, vpOrder)
        }
    }

    /**
     * 订单类型状态
     */
    private val orderStatuses = mutableListOf<OrderStatus>()

    /**
     * Appends the statuses, so it must run only once; its order fixes page indexes 0 to 4, which
     * the type extra refers to.
     */
    private fun initOrderStatus() {
        orderStatuses.add(OrderStatus(getString(R.string.order_all), null))
        orderStatuses.add(OrderStatus(getString(R.string.order_wait_pay), "1"))
        // A single page covers two status codes, passed to its fragment as one comma-separated
        // string.
        orderStatuses.add(OrderStatus(getString(R.string.order_wait_send), "3,2"))
        orderStatuses.add(OrderStatus(getString(R.string.order_wait_receive), "4"))
        orderStatuses.add(OrderStatus(evaluationText, "7"))
    }

    /**
     * Matches by displayed text, so only a title equal to the evaluation string sends the
     * "order_wait_evaluation_click" event.
     */
    fun isClickEva(title: String) {
        if (evaluationText == title) {
            EventCollectUtil.onEventCount(this, "order_wait_evaluation_click")
        }
    }

    /**
     * Tab title view that makes the selected title bold and returns the others to normal weight.
     */
    class OrderListPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

        /**
         * The super call comes first so the base colour handling still runs before the typeface
         * changes.
         */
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
