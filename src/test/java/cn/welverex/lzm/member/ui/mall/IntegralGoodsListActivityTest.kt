package cn.welverex.lzm.member.ui.mall

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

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
        waitUntil("the goods of the first page") {
            screen.supportFragmentManager.fragments.any { it.view?.findViewById<RecyclerView>(R.id.rv_goods)?.let { rv -> rv.count() >= 4 } == true }
        }
        stopBackend(server)
    }
}
