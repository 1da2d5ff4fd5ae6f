/*
 * Tests the draw details screen for draw 202. The first test checks its price, countdown, three
 * tabs, bet button and share sheet. The second checks that a reload shows the winners' updated bet
 * count, and the third that the winners page keeps its draw id when the activity is recreated. The
 * first two tests open the screen through openTheRunningDraw, which waits for the name to load.
 */
package cn.welverex.lzm.member.ui.indiana

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.ui.fragment.TreasureGoodsUserFragment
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
class IntegralTreasureDetailsActivityTest {

    /** Draw 202 (智能手环), opened as the draw list opens it, once its details have loaded. */
    private fun openTheRunningDraw(): IntegralTreasureDetailsActivity {
        IntegralTreasureDetailsActivity.lunch(RuntimeEnvironment.getApplication(), 202)
        val screen = next(IntegralTreasureDetailsActivity::class.java)
        waitUntil("the draw") { screen.findViewById<TextView>(R.id.tvName).text.toString() == "智能手环" }
        return screen
    }

    @Test
    fun aRunningDrawShowsCountdownTabsAndLetsTheUserBet() {
        val server = startBackend()
        val screen = openTheRunningDraw()
        assertEquals("1注=10积分", screen.findViewById<TextView>(R.id.tvUnitPrice).text.toString())
        // The rest of the status line changes over time, so only the countdown prefix is compared.
        assertTrue(screen.findViewById<TextView>(R.id.tvStatus).text.startsWith("距离开奖："))
        assertEquals(3, screen.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        val bet = screen.findViewById<Button>(R.id.btnBet)
        assertEquals("立即投注", bet.text.toString())
        assertTrue(bet.isEnabled)
        // The share icon adds ShareDialog as a fragment under the tag ShareDialog, so the wait
        // looks it up by that tag.
        screen.findViewById<View>(R.id.top_bar_right_icon).performClick()
        waitUntil("the share sheet") { screen.supportFragmentManager.findFragmentByTag("ShareDialog") is ShareDialog }
        stopBackend(server)
    }

    @Test
    fun aRefreshShowsTheWinnersAsTheyAreNow() {
        val server = startBackend()
        val screen = openTheRunningDraw()
        // The winners list is looked up after tab 1 is selected here.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // It is assigned inside the wait below once the fragment's list exists, so betsShown must
        // only run after that wait.
        lateinit var winners: RecyclerView
        // Forces a layout at 1080 by 2000 pixels so the first row is bound, then reads its bet
        // count. With no row, the safe-call chain yields the text "null", which simply fails the
        // comparison until a row appears.
        fun betsShown(): String {
            winners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            winners.layout(0, 0, 1080, 2000)
            return winners.getChildAt(0)?.findViewById<TextView>(R.id.tvNum)?.text.toString()
        }
        waitUntil("the winners") {
            screen.supportFragmentManager.fragments.filterIsInstance<TreasureGoodsUserFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { winners = it }?.adapter?.itemCount == 1
        }
        assertEquals("12", betsShown())

        // Changes the stored award list in place, so the next awards request returns 30 bets
        // instead of 12.
        server.data("/business/ops/treasure/v1/awards").asJsonObject["list"].asJsonArray[0].asJsonObject.addProperty("totalBetNum", 30)
        screen.loadData()
        // The second awards GET confirms that loadData asked again. The next wait confirms that
        // the list then showed the new value rather than the old one.
        waitUntil("the winners again") { server.log.count { it == "GET /business/ops/treasure/v1/awards" } == 2 }
        waitUntil("the new bets") { betsShown() == "30" }
        stopBackend(server)
    }

    @Test
    fun theWinnersPageKeepsItsDrawWhenTheScreenIsRecreated() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        IntegralTreasureDetailsActivity.lunch(app, 202)
        // The activity is built from the intent that lunch queued, so it gets the same extras,
        // including draw 202, as a real start.
        val controller = Robolectric.buildActivity(IntegralTreasureDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val winners = { controller.get().supportFragmentManager.fragments.filterIsInstance<TreasureGoodsUserFragment>().firstOrNull() }
        waitUntil("the winners page") { winners()?.view != null }

        // recreate destroys and rebuilds the activity, so winners() is evaluated again against the
        // new instance and its restored fragment.
        controller.recreate()
        waitUntil("the draw again") { controller.get().findViewById<TextView>(R.id.tvName).text.toString() == "智能手环" }
        // The restored fragment must still hold goodsId 202.
        assertEquals(202, winners()!!.goodsId)
        stopBackend(server)
    }
}
