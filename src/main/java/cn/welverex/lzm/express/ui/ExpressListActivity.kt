/*
 * Shows express orders as a tab strip over a ViewPager, one ExpressOrderListFragment per status
 * tab, under a top bar built in code. lunch opens the screen through ARouter with the starting tab
 * index in an extra, and setup reads that extra back and clamps it to the tab range. useEvent
 * returns true, so the screen receives event bus messages. On a cancel message, it reloads each
 * order list fragment that still has a view.
 */
package cn.welverex.lzm.express.ui

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.event.ExpressEventMessage
import cn.welverex.lzm.express.ui.fragment.ExpressOrderListFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.greenrobot.eventbus.Subscribe

/**
 * 我的快递：按订单状态分页（全部 / 待取件 / 已发出 / 已签收 / 已取消），每页一个 [ExpressOrderListFragment]。
 */
@Route(path = "/express/ExpressListActivity")
class ExpressListActivity : BaseActivity() {

    companion object {
        private const val INDEX_KEY = "index"

        /** 页签名，下标即订单状态（0 全部） */
        private val TABS = arrayOf("全部", "待取件", "已发出", "已签收", "已取消")

        /**
         * @param index 打开时选中的页签
         */
        fun lunch(context: Context, index: Int) {
            // The path must match the @Route on this class, or ARouter finds no destination.
            ARouterUtil.aRouter.build("/express/ExpressListActivity")
                .withInt(INDEX_KEY, index)
                .navigation(context)
        }
    }

    /**
     * Built once per activity instance, one per tab index 0 to 4; the pager adapter hands out
     * these same objects.
     */
    private val fragments = TABS.indices.map { ExpressOrderListFragment.getInstance(it) }

    override fun useEvent() = true

    override fun setup() {
        setContentView(R.layout.express_activity_order_list)

        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_express_list)
        // Caps the title at half the screen width; a longer title is cut with an ellipsis on one
        // line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square button with 10dp padding on each side leaves a 20dp area for the icon,
        // which FIT_XY stretches to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // With the limit equal to the five tabs, every page stays attached once the pager has
        // built it, so the cancel handler below finds each one with a view.
        viewPager.offscreenPageLimit = TABS.size
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter report page changes through
        // setUserVisibleHint instead of capping hidden pages at STARTED.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount() = TABS.size
            override fun getPageTitle(position: Int) = TABS[position]
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // An out-of-range extra falls back to the nearest tab, e.g. 7 selects index 4 and -1
        // selects 0; a missing extra selects 0.
        viewPager.currentItem = intent.getIntExtra(INDEX_KEY, 0).coerceIn(0, TABS.size - 1)
    }

    /**
     * 订单取消后，已显示的各页重新加载。
     */
    @Subscribe
    fun onMessageEvent(message: ExpressEventMessage?) {
        // Only this action string triggers a reload; a null message or any other action is
        // ignored.
        if (message?.action == "app/express/ExpressListActivitycancel") {
            // Only fragments that are attached and still have a view get loadData(true), so a page
            // whose view is gone is not touched.
            supportFragmentManager.fragments.filterIsInstance<ExpressOrderListFragment>()
                .filter { it.isAdded && it.view != null }.forEach { it.loadData(true) }
        }
    }
}
