/*
 * Opens the integral goods list screen through its router path against a stub backend and checks
 * how it splits goods across ViewPager pages. The pager holds one all-goods page plus one page per
 * group from the groups options request, so three groups give four pages. A group id and group
 * name passed in the route select that group's page and set the toolbar title. Two tests make one
 * request fail with status 500. A failed goods request puts a fragment's StatusLayout into its
 * error state, and a failed groups request shows the empty note.
 */
package cn.welverex.lzm.member.ui.mall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.ui.fragment.IntegralGoodsFragment
import cn.welverex.lzm.property.findText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IntegralGoodsListActivityTest {

    @Test
    fun oneGoodsPagePerGroupAfterAllGoods() {
        val server = startBackend()
        val screen = openByPath("/member/IntegralGoodsListActivity", IntegralGoodsListActivity::class.java)
        // 全部商品 and the three groups of /mall/groups/options
        waitUntil("the group pages") { screen.findViewById<ViewPager>(R.id.vpIndex).adapter?.count == 4 }
        // The pages are fragments of the activity, so the wait searches all of them for a goods
        // list with at least four rows instead of naming one page.
        waitUntil("the goods of the first page") {
            screen.supportFragmentManager.fragments.any { it.view?.findViewById<RecyclerView>(R.id.rv_goods)?.let { rv -> rv.count() >= 4 } == true }
        }
        stopBackend(server)
    }

    @Test
    fun aGroupTappedInTheMallOpensOnItsPageUnderItsName() {
        val server = startBackend()
        // as a group of the mall's grid opens it
        val screen = openByPath("/member/IntegralGoodsListActivity", IntegralGoodsListActivity::class.java,
            "group_id" to 2, "group_name" to "园区服务")
        waitUntil("the group pages") { screen.findViewById<ViewPager>(R.id.vpIndex).adapter?.count == 4 }
        // The route's group 2 is expected on pager index 2, with index 0 taken by all goods.
        assertEquals(2, screen.findViewById<ViewPager>(R.id.vpIndex).currentItem)
        // The route's group name is looked for under the toolbar, so the title is checked without
        // naming the view that holds it.
        assertNotNull(screen.findViewById<View>(R.id.toolBar).findText("园区服务"))
        stopBackend(server)
    }

    @Test
    fun aFailedFirstPageOfGoodsShowsTheError() {
        val server = startBackend()
        // Only the goods request fails, so the group pages still exist, and the wait needs just
        // one goods fragment in the error state.
        server.fail("/business/v2/ops/mall/goods", 500, "服务器错误")
        val screen = openByPath("/member/IntegralGoodsListActivity", IntegralGoodsListActivity::class.java)
        waitUntil("the error shown") {
            screen.supportFragmentManager.fragments.filterIsInstance<IntegralGoodsFragment>()
                .any { it.view?.findViewById<StatusLayout>(R.id.slEcGoods)?.state == StatusLayout.STATE_ERROR }
        }
        stopBackend(server)
    }

    @Test
    fun aFailedGroupLoadSaysThereAreNoGoods() {
        val server = startBackend()
        // When the groups request fails, the screen shows tvEmpty instead of group pages.
        server.fail("/business/v1/ops/mall/groups/options", 500, "服务器错误")
        val screen = openByPath("/member/IntegralGoodsListActivity", IntegralGoodsListActivity::class.java)
        waitUntil("the empty note") { screen.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        stopBackend(server)
    }
}
