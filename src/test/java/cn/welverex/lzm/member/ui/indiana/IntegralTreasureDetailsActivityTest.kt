package cn.welverex.lzm.member.ui.indiana

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IntegralTreasureDetailsActivityTest {

    @Test
    fun aRunningDrawShowsCountdownTabsAndLetsTheUserBet() {
        val server = startBackend()
        IntegralTreasureDetailsActivity.lunch(RuntimeEnvironment.getApplication(), 202)
        val screen = next(IntegralTreasureDetailsActivity::class.java)
        waitUntil("the draw") { screen.findViewById<TextView>(R.id.tvName).text.toString() == "智能手环" }
        assertEquals("1注=10积分", screen.findViewById<TextView>(R.id.tvUnitPrice).text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.tvStatus).text.startsWith("距离开奖："))
        assertEquals(3, screen.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        val bet = screen.findViewById<Button>(R.id.btnBet)
        assertEquals("立即投注", bet.text.toString())
        assertTrue(bet.isEnabled)
        screen.findViewById<View>(R.id.top_bar_right_icon).performClick()
        waitUntil("the share sheet") { screen.supportFragmentManager.findFragmentByTag("ShareDialog") is ShareDialog }
        stopBackend(server)
    }
}
