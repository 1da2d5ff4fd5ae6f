/*
 * Checks the coupon screen's tabs. Each CouponListFragment carries a status argument, and firstRow
 * finds a tab's list by that argument, lays it out on its own and returns its first row. The test
 * opens the screen through the router and reads the first unused coupon. It confirms that row is
 * drawn in the full window layout, then switches the pager to the expired tab and reads that tab's
 * row. Finally it taps the unused coupon's action to reach the main screen with goHome set.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.fragment.CouponListFragment
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyCouponActivityTest {

    /** The first coupon row of the tab's list, once the list has loaded. */
    private fun firstRow(activity: MyCouponActivity, status: Int): View? {
        val list = activity.supportFragmentManager.fragments.filterIsInstance<CouponListFragment>()
            .firstOrNull { it.arguments?.getInt("status") == status }?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        // Returns null while the tab has no fragment, view, adapter or rows, which keeps the
        // caller's wait condition false until data arrives.
        if ((list?.adapter?.itemCount ?: 0) == 0) return null
        // RecyclerView creates view holders only during layout, so the list is measured at exactly
        // 1080 wide and at most 4000 tall, then laid out, before position 0 can be looked up.
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(0)?.itemView
    }

    @Test
    fun eachTabListsItsCouponsAndAnUnusedOneGoesToTheMall() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // the user centre's "my coupons"
        ARouterUtil.navigation(app, "/ec/MyCouponActivity")
        // The router call started the screen from the application; nextStartedActivity takes that
        // intent so the activity is built with the router's extras.
        val activity = Robolectric.buildActivity(MyCouponActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        lateinit var unused: View
        waitUntil("the unused coupons") { firstRow(activity, 1)?.also { unused = it } != null }
        assertEquals("平台通用券", unused.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("去使用", unused.findViewById<TextView>(R.id.tvReceive).text.toString())
        // in the screen's own layout the tab bar leaves the pager room, so the row is drawn
        activity.window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        assertTrue(unused.isShown && unused.height > 0)

        // Page index 2 holds the fragment whose status argument is 3, which is why the next lookup
        // asks firstRow for status 3.
        activity.findViewById<ViewPager>(R.id.contentViewPager).currentItem = 2
        lateinit var expired: View
        waitUntil("the expired coupons") { firstRow(activity, 3)?.also { expired = it } != null }
        assertEquals("春节券", expired.findViewById<TextView>(R.id.tvName).text.toString())
        assertFalse(expired.findViewById<TextView>(R.id.tvReceive).isEnabled)
        // The unused tab and the expired tab each fetched the coupon list, hence at least two
        // requests in the log.
        assertTrue(server.log.count { it == "GET /ec/v1/promotion/myCoupons" } >= 2)

        // The router's intent was already taken from the queue above, so the next one read is the
        // intent started by this click.
        unused.findViewById<TextView>(R.id.tvReceive).performClick()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertTrue(home.getBooleanExtra("goHome", false))
        stopBackend(server)
    }
}
