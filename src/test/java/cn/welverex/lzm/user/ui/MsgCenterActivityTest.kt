/*
 * Drives the message centre and message list screens under Robolectric. It checks that unread
 * kinds light the matching dot and that tapping a stored push message starts the screen its kind
 * and type lead to. Each test seeds the shared push store through PushServiceHelper and opens the
 * centre by route. It then builds every started activity from the intent Robolectric recorded, so
 * each step consumes the next started intent in order. Because the store outlives a test, a kind
 * is cleared before its new message is put.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.ec.ui.GetCouponActivity
import cn.welverex.lzm.ec.ui.OrderDetailActivity
import cn.welverex.lzm.testing.routeFromThisApplication
import cn.welverex.lzm.ts.ui.VerifyVisitActivity
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.web.ui.WebViewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsgCenterActivityTest {

    /**
     * Builds a push message whose title repeats its content and whose time is now. userId is fixed
     * at 2 and companyId at 1, and the first test checks that userId 2 survives into the started
     * intent's message extra.
     */
    private fun message(id: String, kinds: Int, type: Int, content: String) = PushMessage().apply {
        this.id = id
        this.kinds = kinds
        this.type = type
        this.content = content
        title = content
        currentTime = System.currentTimeMillis()
        userId = 2
        companyId = 1
    }

    @Test
    fun unreadKindsShowADotAndAnApprovalMessageOpensTheApprovalScreen() {
        // Called before any route navigation, in both tests.
        routeFromThisApplication()
        val app = RuntimeEnvironment.getApplication()
        PushServiceHelper.clearMsgByKinds(1) // the store outlives a test
        PushServiceHelper.putMsg(message("m1", 1, 16, "李四申请加入云里汇科技有限公司"))
        // Only kind 1 is flagged as new, so the system entry's dot must show and the consult
        // entry's dot must stay hidden.
        PushServiceHelper.setHasNewMsg(1, true)

        ARouterUtil.navigation("/user/MsgCenterActivity")
        // Navigation by route only records a start intent here. Building the activity from
        // nextStartedActivity is what creates the screen, and reading it removes that intent, so
        // later reads see only newer starts.
        val centre = Robolectric.buildActivity(MsgCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(centre.findViewById<DotImageView>(R.id.iconSysMsg).isShow())
        assertFalse(centre.findViewById<DotImageView>(R.id.iconConsultMsg).isShow())

        centre.findViewById<View>(R.id.rlSysMsg).performClick()
        // The click on the system entry starts the message list for kind 1. Building that list is
        // expected to clear the kind's new-message flag, which the next line checks.
        val list = Robolectric.buildActivity(MsgListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertFalse(PushServiceHelper.getHasNewMsg(1)) // opening the list reads them
        val rows = list.findViewById<RecyclerView>(R.id.rvMsg)
        // Right after setup the first row may not be bound yet, so the test waits for a view
        // holder at position 0 before counting or clicking.
        waitUntil("the message row") { rows.findViewHolderForAdapterPosition(0) != null }
        // Exactly one row is expected because kind 1 was cleared before the single put, so
        // leftovers from the store cannot raise the count.
        assertEquals(1, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val next = shadowOf(app).nextStartedActivity
        // Kind 1, type 16 is expected to open UserAuthActivity with the whole message as a
        // serializable extra.
        assertEquals(UserAuthActivity::class.java.name, next.component!!.className)
        assertEquals(2, (next.getSerializableExtra("message") as PushMessage).userId)
    }

    @Test
    fun aTappedOrderCouponBannerOrVisitMessageOpensItsScreen() {
        routeFromThisApplication()
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/MsgCenterActivity")
        val centre = Robolectric.buildActivity(MsgCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Clears the message's kind, stores only this message, opens the list from the given
        // centre entry and taps its first row. It returns the intent that row started. The centre
        // is reused across calls, so each call reads two intents in order: the list's, then the
        // one under test.
        fun tap(entry: Int, message: PushMessage): Intent {
            PushServiceHelper.clearMsgByKinds(message.kinds)
            PushServiceHelper.putMsg(message)
            centre.findViewById<View>(entry).performClick()
            val list = Robolectric.buildActivity(MsgListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            val rows = list.findViewById<RecyclerView>(R.id.rvMsg)
            waitUntil("the message row") { rows.findViewHolderForAdapterPosition(0) != null }
            rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            return shadowOf(app).nextStartedActivity
        }

        // Types 45 and 40 both open order details with the orderId. Only 45 adds the type extra
        // "integral", while 40 leaves it null, as the next two checks show.
        val pointsOrder = tap(R.id.rlBusinessMsg, message("o1", 2, 45, "您兑换的商品已发货").apply { orderId = 77 })
        assertEquals(OrderDetailActivity::class.java.name, pointsOrder.component!!.className)
        assertEquals(77, pointsOrder.getIntExtra("orderId", 0))
        assertEquals("integral", pointsOrder.getStringExtra("type"))
        val order = tap(R.id.rlBusinessMsg, message("o2", 2, 40, "您的订单已发货").apply { orderId = 78 })
        assertEquals(OrderDetailActivity::class.java.name, order.component!!.className)
        assertEquals(78, order.getIntExtra("orderId", 0))
        assertNull(order.getStringExtra("type"))
        // Type 44 opens the coupon screen, and no extras are checked.
        val coupon = tap(R.id.rlBusinessMsg, message("c1", 2, 44, "您有一张优惠券到账"))
        assertEquals(GetCouponActivity::class.java.name, coupon.component!!.className)
        // Kind 4 is reached from the activity entry. The message's infoUrl must arrive in
        // WebViewActivity inside a WebParam extra.
        val banner = tap(R.id.rlMsgAct, message("b1", 4, 30, "园区开放日").apply { infoUrl = "https://park.example.com/open-day" })
        assertEquals(WebViewActivity::class.java.name, banner.component!!.className)
        assertEquals("https://park.example.com/open-day", (banner.getSerializableExtra("web_param") as WebParam).url)
        // Kind 1, type 17 opens the visit check screen, carrying the message so that its recordId
        // 5 arrives intact.
        val visit = tap(R.id.rlSysMsg, message("v1", 1, 17, "王五预约今天来访").apply { recordId = 5 })
        assertEquals(VerifyVisitActivity::class.java.name, visit.component!!.className)
        assertEquals(5, (visit.getSerializableExtra("message") as PushMessage).recordId)
    }
}
