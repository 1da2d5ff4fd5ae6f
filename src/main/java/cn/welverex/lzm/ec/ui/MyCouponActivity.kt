/*
 * Builds the "my coupons" screen. setup loads the layout and logs an entry event. It then
 * assembles a custom top bar with a bold centred title, a back button that finishes the activity
 * and a hidden right-hand text view, and colours the bar and status bar. Finally it creates three
 * CouponListFragment pages for the not-used, used and expired states and binds them to a view
 * pager linked to a tab segment. The fragments list is the shared state: the adapter reads it by
 * position, so tab order must match the order pages are added.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import cn.welverex.lzm.ec.ui.fragment.CouponListFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment

import kotlinx.android.synthetic.main.ec_activity_my_coupon.*

@Route(path = "/ec/MyCouponActivity")
class MyCouponActivity : BaseActivity() {

    // Filled once in setup and read by the pager adapter by index: 0 is the not-used list, 1 the
    // used list and 2 the expired list.
    private val fragments = mutableListOf<CouponListFragment>()

    // The layout must be set first, because findViewById and the synthetic contentViewPager and
    // tabSegment properties all read from the inflated layout.
    override fun setup() {
        setContentView(R.layout.ec_activity_my_coupon)
        EventCollectUtil.onEventCount(this, "my_coupons_entrance")

        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.my_coupons)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, on one line with an end ellipsis, so a
        // long title cannot run into the side views; on a 1080px-wide screen it stops at 540px.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        // 返回按钮
        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area that FIT_XY stretches
        // the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        // The button is registered under the shared left_back_icon id, so it can be found by that
        // id.
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字,默认隐藏
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        // GONE, not INVISIBLE, so the view takes no space in the bar until something makes it
        // visible.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        topBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or the translucent status bar call throws, the trace is printed and
        // setup goes on with the bar's existing colours; light status bar mode is still applied
        // below.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, topBar)

        fragments.add(CouponListFragment.newInstance(Coupon.STATE_NOT_USED))
        fragments.add(CouponListFragment.newInstance(Coupon.STATE_ALREADY_USED))
        fragments.add(CouponListFragment.newInstance(Coupon.STATE_ALREADY_EXPIRED))

        // getItem hands back the prebuilt instances rather than creating new ones. With this
        // behaviour, only the page on screen is moved to RESUMED and the others stay at STARTED.
        contentViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }

        // The false argument jumps straight to the first page with no scroll animation.
        contentViewPager.setCurrentItem(0, false)

        // One builder is reused for all three tabs. The select colour is set once, and each
        // setText/build call makes a tab in the same order as the fragments list.
        val tabBuilder = tabSegment.tabBuilder()
        tabBuilder.setSelectColor(ContextCompat.getColor(this, R.color.c1))
        tabSegment.setIndicator(QMUITabIndicator(dp2px(this, 2), false, true))
        tabSegment.addTab(tabBuilder.setText(getString(R.string.not_used)).build(this))
        tabSegment.addTab(tabBuilder.setText(getString(R.string.already_used)).build(this))
        tabSegment.addTab(tabBuilder.setText(getString(R.string.already_expired)).build(this))

        // The false argument keeps the three tabs added above instead of rebuilding tabs from
        // adapter page titles, which this adapter does not provide.
        tabSegment.setupWithViewPager(contentViewPager, false)

        // Fixed mode shares the width equally among the tabs instead of letting them scroll.
        tabSegment.setMode(QMUITabSegment.MODE_FIXED)
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/ec/MyCouponActivity")
        }
    }
}
