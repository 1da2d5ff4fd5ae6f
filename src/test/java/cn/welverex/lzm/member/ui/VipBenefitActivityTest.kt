/*
 * Exercises the VIP benefit screen opened at level L2. The tests cover the level cards and L2's
 * benefits, a retry after a failed benefits page, and the level bar's scroll offset when jumping
 * to another level.
 */
package cn.welverex.lzm.member.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.widget.LzmVipLevelView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonParser

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipBenefitActivityTest {

    @Test
    fun showsTheLevelCardsAndTheBenefitsOfTheUsersLevel() {
        val server = startBackend()
        val screen = openByPath("/member/VipBenefitActivity", VipBenefitActivity::class.java, "VIP_LEVEL" to "L2")
        waitUntil("the level cards") { screen.findViewById<RecyclerView>(R.id.rcvIv).count() == 3 }
        // L2 (青铜会员) is the user's level and has four benefits
        waitUntil("the benefits of L2") { screen.findViewById<RecyclerView>(R.id.rcvBenefit).count() >= 4 }
        assertEquals("当前等级", screen.findViewById<TextView>(R.id.tvVipLevelTips).text.toString())
        stopBackend(server)
    }

    @Test
    fun aFailedNextPageOfBenefitsIsAskedForAgain() {
        val server = startBackend()
        val pages = mutableListOf<String>()
        // The handler records each requested pageNum and fails the first request with a 500. Later
        // requests get an empty page that reports one page and four items in total.
        server.on("GET", "/business/v1/ops/interests") { request ->
            pages.add(request.param("pageNum"))
            if (pages.size == 1) throw BackendServer.Failure(500, "服务器错误")
            JsonParser.parseString("""{"list":[],"pageNum":2,"pages":1,"total":4}""")
        }
        val screen = openByPath("/member/VipBenefitActivity", VipBenefitActivity::class.java, "VIP_LEVEL" to "L2")
        val rows = screen.findViewById<RecyclerView>(R.id.rcvBenefit)
        waitUntil("the benefits of L2") { rows.count() >= 4 }
        // Each poll lays the list out at 1080 by 4000 pixels so that every row and the footer are
        // bound, which makes the list ask for the next page again. The wait ends once a second
        // request has been recorded.
        waitUntil("the next page asked for again") {
            // laid out as a tall phone shows it: every row and the footer
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            rows.layout(0, 0, 1080, 4000)
            pages.size >= 2
        }
        // The retry must ask for the same page number as the failed request rather than skip past
        // it.
        assertEquals(pages[0], pages[1])
        stopBackend(server)
    }

    @Test
    fun aJumpToAnotherLevelMovesTheLevelBarFromTheCurrentLevel() {
        val server = startBackend()
        val screen = openByPath("/member/VipBenefitActivity", VipBenefitActivity::class.java, "VIP_LEVEL" to "L2")
        val levelBar = screen.findViewById<LzmVipLevelView>(R.id.lzmVipLevelView)
        // A positive scrollX shows that the bar has moved to the user's level.
        waitUntil("the bar at L2") { levelBar.scrollX > 0 }
        val oneLevel = levelBar.scrollX
        levelBar.scrollTo(2)
        // The offset grows by a fixed step per level. For example, if L2 leaves the bar at 300
        // pixels, scrollTo(2) must put it at 600.
        assertEquals(2 * oneLevel, levelBar.scrollX)
        stopBackend(server)
    }
}
