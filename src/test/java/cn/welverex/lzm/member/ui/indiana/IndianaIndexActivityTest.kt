/*
 * Opens the draw list, which pages three fragments by draw status. It checks that the middle tab
 * is selected first and that each tab's first draw appears once that tab is chosen. It then checks
 * that the my-draws button starts MyIndianaActivity.
 */
package cn.welverex.lzm.member.ui.indiana

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.openByPath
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
class IndianaIndexActivityTest {

    @Test
    fun threeTabsListTheDrawsByStatusAndMyDrawsOpens() {
        val server = startBackend()
        // as the draw teaser's "more" opens it
        val screen = openByPath("/member/IndianaIndexActivity", IndianaIndexActivity::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // Finds the list fragment whose status argument matches and returns its first row view. It
        // returns null until that list holds exactly one item and has laid it out.
        fun firstRow(status: Int): View? = screen.supportFragmentManager.fragments
            .filterIsInstance<IndianaIndexFragment>()
            .firstOrNull { it.arguments?.getInt("status") == status }
            ?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.takeIf { it.adapter?.itemCount == 1 }?.getChildAt(0)
        // 进行中 opens first; 未开始 and 已开奖 load when chosen
        waitUntil("the running draws") { firstRow(2) != null }
        assertEquals("智能手环", firstRow(2)!!.findViewById<TextView>(R.id.tvTitle).text.toString())
        pager.currentItem = 0
        waitUntil("the draws not started") { firstRow(1) != null }
        // Running draws show their name in tvTitle, while the other two tabs use tvName.
        assertEquals("扫地机器人", firstRow(1)!!.findViewById<TextView>(R.id.tvName).text.toString())
        pager.currentItem = 2
        waitUntil("the drawn ones") { firstRow(3) != null }
        assertEquals("电动牙刷", firstRow(3)!!.findViewById<TextView>(R.id.tvName).text.toString())

        screen.findViewById<View>(R.id.btnMyIndiana).performClick()
        val mine = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MyIndianaActivity::class.java.name, mine.component!!.className)
        stopBackend(server)
    }
}
