/*
 * Checks the coupon centre against the local test backend. The button helper lays the list out at
 * phone size and returns one row's claim-or-use button. The test claims the first coupon, checks
 * that the claim request was sent and the button turned to its use label, then uses it to open the
 * shop. It then uses the third, already-claimed platform coupon to reach the home page.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetCouponActivityTest {

    /** The claim/use button of the list's row at [position], laid out as on a phone screen. */
    private fun button(list: RecyclerView, position: Int): TextView {
        // An exact 1080 width and at most 4000 high; without a layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        // The button is looked up afresh on each call, so a later call with another position lays
        // the list out again first.
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.tvReceive)
    }

    @Test
    fun aClaimedShopCouponIsUsedInItsShopAndAPlatformCouponOnTheHomePage() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        GetCouponActivity.lunch(app)
        val activity = Robolectric.buildActivity(GetCouponActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // At least three rows are needed because the test uses rows 0 and 2.
        waitUntil("the coupons") { (list.adapter?.itemCount ?: 0) >= 3 }
        val shopCoupon = button(list, 0)
        // An unclaimed coupon shows the claim label.
        assertEquals("领取", shopCoupon.text.toString())

        shopCoupon.performClick()
        // The label only changes after the claim request answers, hence the wait.
        waitUntil("the claimed coupon") { shopCoupon.text.toString() == "去使用" }
        // server.log records each request as method and path, so this line proves coupon 501's
        // claim was posted.
        assertTrue(server.log.contains("POST /ec/v1/promotion/coupons/501/record"))
        // The same button, now a use button, opens the coupon's shop.
        shopCoupon.performClick()
        val shop = shadowOf(app).nextStartedActivity
        assertEquals(GoodsShopActivity::class.java.name, shop.component!!.className)

        // the platform-wide coupon, claimed before, goes to the mall on the home page
        button(list, 2).performClick()
        val home = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        // The goHome extra asks MainActivity for its home page; false is the fallback when the
        // extra is absent.
        assertTrue(home.getBooleanExtra("goHome", false))
        stopBackend(server)
    }
}
