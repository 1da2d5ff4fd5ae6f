/*
 * Drives the mall home screen against a local backend. It seeds one cart entry and checks that the
 * /ec/index route resolves to the mall fragment. It then builds MallIndexActivity and waits for
 * the top groups, the banner and the cart badge before tapping the cart icon. The badge count
 * comes from the local cart database, so clearing it and adding exactly one item is what makes the
 * expected count 1. The cart intent is read from the activity's shadow, because the tap starts it
 * from that activity.
 */
package cn.welverex.lzm.ec.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.fragment.MallIndexFragment
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MallIndexFragmentTest {

    @Test
    fun theMallTabShowsBannerTopGroupsRecommendedTabsAndTheCartCountThatOpensTheCart() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // Clearing first means the badge counts only the item added next; an entry left by an
        // earlier test would push the count above 1.
        ShopCartItemDb.clear()
        // one mall item already in the local cart
        ShopCartItemDb.addShoppingCart(GoodsInfo().apply { shopId = 301; goodsId = 1001; skuId = 10011; shopType = 2; stock = 50 }, 1, "云里汇优选")

        // the tab bar asks ARouter for /ec/index
        assertTrue(ARouterUtil.getARouter().build("/ec/index").navigation() is MallIndexFragment)

        val activity = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        waitUntil("the mall index") {
            activity.findViewById<RecyclerView>(R.id.rvTop)?.adapter?.itemCount == 2
        }
        // The banner label reads current/total, so 1/2 is the first of the two pages that the next
        // line counts in the pager's adapter.
        waitUntil("the banner") { activity.findViewById<TextView>(R.id.btnBannerPage).text.toString() == "1/2" }
        assertEquals(2, activity.findViewById<ViewPager>(R.id.vpIndex).adapter!!.count)
        waitUntil("the cart badge") { activity.findViewById<DotImageView>(R.id.ivShoppingCart).getTipsCount() == 1 }
        // the cart icon shows and opens the cart
        activity.findViewById<DotImageView>(R.id.ivShoppingCart).tapAsUser()
        assertEquals(GoodsShoppingCartAty::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        stopBackend(server)
    }
}
