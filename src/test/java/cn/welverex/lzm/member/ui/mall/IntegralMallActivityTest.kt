/*
 * Checks the integral mall home against a stub backend, opened by its router path. The first test
 * waits for the points balance. It then reads the expiry tip, the four pager pages, the first
 * page's goods and the draw teaser. It also switches the sort columns and taps the title bar's
 * right button, which starts the order list. The second test adds two groups to the stub's home
 * data to make six pages, selects the last page, lays out the window at a fixed size and checks
 * that the pager takes the height of the page it shows.
 */
package cn.welverex.lzm.member.ui.mall

import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.ui.fragment.IntegralGoodsFragment
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import com.google.gson.JsonParser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegralMallActivityTest {

    @Test
    fun showsBalanceExpiryTipGroupsAndTheGoodsOfTheFirstGroup() {
        val server = startBackend()
        val screen = openByPath("/member/IntegralMallActivity", IntegralMallActivity::class.java)
        waitUntil("the mall home") { screen.findViewById<TextView>(R.id.tvIntegralValue).text.toString() == "2360" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.containerIntegralInvalid).visibility)
        assertEquals("您有 120 积分将于 2026-12-31 过期", screen.findViewById<TextView>(R.id.tvInvalidTps).text.toString())
        // 全部商品 and the three groups
        assertEquals(4, screen.findViewById<ViewPager>(R.id.vpIndex).adapter!!.count)
        waitUntil("the goods page") {
            screen.supportFragmentManager.fragments.any { it.view?.findViewById<RecyclerView>(R.id.rv_goods)?.let { rv -> rv.count() >= 4 } == true }
        }
        waitUntil("the draw teaser") { screen.findViewById<View>(R.id.viewIndiana).visibility == View.VISIBLE }
        // the sort columns share the row; a tap highlights the tapped one
        val selected = screen.getColor(R.color.c4)
        screen.findViewById<View>(R.id.llHotSort).tapAsUser()
        assertEquals(selected, screen.findViewById<TextView>(R.id.tvHotSort).currentTextColor)
        screen.findViewById<View>(R.id.llIntegralSort).tapAsUser()
        assertEquals(selected, screen.findViewById<TextView>(R.id.tvIntegralSort).currentTextColor)
        assertNotEquals(selected, screen.findViewById<TextView>(R.id.tvHotSort).currentTextColor)
        // the title bar has its height: its right button shows and opens the orders
        screen.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).tapAsUser()
        val orders = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("cn.welverex.lzm.ec.ui.OrderListActivity", orders.component!!.className)
        stopBackend(server)
    }

    @Test
    fun thePagerIsAsTallAsTheGroupPageItShows() {
        val server = startBackend()
        // six groups, so a tab far from the first leaves the first pages out of the pager
        val groups = server.data("/business/v1/ops/mall/home")!!.asJsonObject.getAsJsonArray("groups")
        // The home data's three groups plus ids 4 and 5 make five groups, and with the all-goods
        // page that gives six pages; the new groups have empty icon URLs.
        for (id in 4..5) groups.add(JsonParser.parseString("""{"groupId":$id,"groupName":"分组$id","iconUrl":""}"""))
        val screen = openByPath("/member/IntegralMallActivity", IntegralMallActivity::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.vpIndex)
        waitUntil("the group pages") { pager.adapter?.count == 6 }
        // Page 5 holds group 5, the last one added above, which the lookup below finds by its
        // groupId.
        pager.currentItem = 5
        val root = screen.window.decorView
        // The decor view is measured and laid out at exactly 320 by 470 after the page change, so
        // the heights compared below come from this pass.
        root.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(470, MeasureSpec.EXACTLY))
        root.layout(0, 0, 320, 470)
        // single fails if the fragment for group 5 is missing or present twice.
        val page = screen.supportFragmentManager.fragments.filterIsInstance<IntegralGoodsFragment>().single { it.groupId == 5 }
        assertTrue(pager.measuredHeight > 0)
        // The pager must match the shown page's measured height, which rules out the height of
        // another page or a fixed value.
        assertEquals(page.requireView().measuredHeight, pager.measuredHeight)
        stopBackend(server)
    }
}
