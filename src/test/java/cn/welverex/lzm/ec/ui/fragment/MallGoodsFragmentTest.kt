/*
 * Covers the mall's goods lists by two routes: the mall screen directly, and the mall tab of the
 * main screen. The all helper flattens the fragment tree, so a MallGoodsFragment nested in child
 * managers can be found. firstGroupsGoods waits for group 21's list to hold its goods and footer.
 * In the first test, one item's cart button writes straight to the cart database, while the second
 * item's button opens the spec dialog. In the second test, a card tap starts the goods detail with
 * that goods' id.
 */
package cn.welverex.lzm.ec.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.dialog.GoodsSpecificationsDialog
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import cn.welverex.lzm.ec.ui.MallIndexActivity
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MallGoodsFragmentTest {

    /**
     * Each fragment is listed before its children, so fragments at any depth appear, parents
     * first.
     */
    private fun all(fragments: FragmentManager): List<Fragment> =
        fragments.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** The first recommended group's (精选) goods list, once its three goods and footer are in. */
    private fun firstGroupsGoods(activity: FragmentActivity): RecyclerView {
        lateinit var goods: RecyclerView
        waitUntil("the first group's goods") {
            // Returning false keeps the wait going while group 21's fragment or its view is not
            // there yet.
            val page = all(activity.supportFragmentManager).filterIsInstance<MallGoodsFragment>().firstOrNull { it.groupId == 21 } ?: return@waitUntil false
            goods = page.view?.findViewById(R.id.rv_goods) ?: return@waitUntil false
            // 4 rows = 3 goods + 1 footer.
            goods.adapter?.itemCount == 4
        }
        return goods
    }

    @Test
    fun aGroupsGoodsListAddsASingleSpecItemToTheCartAndOpensTheSpecDialogForTheOthers() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        val activity = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        val goods = firstGroupsGoods(activity)
        goods.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvCart).tapAsUser()
        // The cart entry for shop 301 and goods 1001 holds 1 after a single tap, which depends on
        // the cart being cleared at the start.
        assertEquals(1, ShopCartItemDb.getShopCartItem(301, 1001, 0)!!.goodsNum)

        goods.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvCart).tapAsUser()
        // The second card's tap adds nothing directly and instead adds the spec dialog under its
        // class's simple name.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(GoodsSpecificationsDialog::class.java.simpleName))
        stopBackend(server)
    }

    @Test
    fun aGoodsCardOnTheMainScreensMallTabOpensItsDetail() {
        val server = startBackend()
        ITokenProviderHelper.saveToken("token-13800000000")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle() // the backend's tabs applied before a finger goes to one
        lateinit var tabs: RecyclerView
        waitUntil("the tab bar") {
            // The main fragment is found by its class's simple name as tag, and the bar counts as
            // ready once its adapter has four tabs.
            val main = activity.supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) ?: return@waitUntil false
            tabs = main.view?.findViewById(cn.welverex.lzm.scaffold.R.id.mainTabBar) ?: return@waitUntil false
            (tabs.adapter?.itemCount ?: 0) == 4
        }
        // 首页, 服务, 商城, 我的
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.tapAsUser()
        // Index 2 tapped above is the third tab, the mall, whose group 21 list is then found the
        // same way as on the mall screen.
        val goods = firstGroupsGoods(activity)
        goods.findViewHolderForAdapterPosition(0)!!.itemView.tapAsUser()
        val detail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        // 0 is only the fallback; 1001 is the first card's goods id, the same goods the first test
        // adds to the cart.
        assertEquals(1001, detail.getIntExtra("goodsId", 0))
        stopBackend(server)
    }
}
