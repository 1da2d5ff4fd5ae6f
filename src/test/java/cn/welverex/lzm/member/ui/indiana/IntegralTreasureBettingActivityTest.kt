/*
 * Follows a bet on the running draw 202. The details screen's bet button opens the betting screen,
 * which fills in the saved address. The test raises the count from one bet to two, submits, and
 * checks the result screen and the stub's balance.
 */
package cn.welverex.lzm.member.ui.indiana

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.throttledClick
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralTreasureBettingActivityTest {

    @Test
    fun betsTwiceToTheSavedAddressAndShowsTheResult() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        IntegralTreasureDetailsActivity.lunch(app, 202)
        val detail = next(IntegralTreasureDetailsActivity::class.java)
        val bet = detail.findViewById<View>(R.id.btnBet)
        // Both the enabled button and the draw name are awaited, so the click happens only after
        // the details have loaded.
        waitUntil("the draw") { bet.isEnabled && detail.findViewById<TextView>(R.id.tvName).text.toString() == "智能手环" }
        bet.throttledClick()
        val screen = next(IntegralTreasureBettingActivity::class.java)
        val submit = screen.findViewById<TextView>(R.id.tvExchange)
        waitUntil("the saved address") { submit.text.toString() == "确认消耗10积分" }
        assertEquals("张三  13800000000", screen.findViewById<TextView>(R.id.tvReceiverNamePhone).text.toString())
        screen.findViewById<View>(R.id.tvAddNum).throttledClick()
        // One bet costs 10 points, so raising the count to two changes the label from 10 to 20.
        assertEquals("确认消耗20积分", submit.text.toString())
        submit.performClick()
        // peekNextStartedActivity leaves the intent queued, so next() below can still take the
        // result screen.
        waitUntil("the bet") { shadowOf(app).peekNextStartedActivity() != null }
        val result = next(IntegralTreasureBettingSuccessActivity::class.java)
        assertEquals("智能手环", result.findViewById<TextView>(R.id.tvBenefitName).text.toString())
        assertEquals("2", result.findViewById<TextView>(R.id.tvBettingNum).text.toString())
        // The stub's balance drops by the 20 points spent: 2360 - 20 = 2340.
        assertEquals(2340, server.data("/business/v1/ops/membership/info").asJsonObject["points"].asInt)
        stopBackend(server)
    }
}
