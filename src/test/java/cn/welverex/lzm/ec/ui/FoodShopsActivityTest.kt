/*
 * Checks the full restaurant list: it routes to the list with group id 0 and a group name, waits
 * for the local test backend's shops, then taps the second shop, which is shown as resting. The
 * recorded intent must carry shop id 402, and building FoodShopActivity from it must still load
 * that shop's name and foods.
 */
package cn.welverex.lzm.ec.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodShopsActivityTest {

    @Test
    fun theRestaurantListShowsTheShopsAndOpensTheTappedOne() {
        val server = startBackend()
        // User info is stored before any screen is built.
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // the food home's "all restaurants" icon opens the list this way (FoodIndexTopAdapter)
        ARouterUtil.getARouter().build("/ec/FoodShopsActivity").withInt("groupId", 0).withString("group_name", "全部餐厅").navigation(app)
        val activity = Robolectric.buildActivity(FoodShopsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val shops = activity.findViewById<RecyclerView>(R.id.rvShops)
        // two shops and the list's footer; the second is resting
        waitUntil("the restaurants") { shops.adapter?.itemCount == 3 }
        // The layout gives the list bounds so it creates view holders to find and tap.
        shops.measure(0, 0); shops.layout(0, 0, 1080, 1920)
        // Position 1 is the second shop, expected to show the resting status.
        val resting = shops.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("休息中", resting.findViewById<TextView>(R.id.tvStatus).text.toString())
        resting.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(FoodShopActivity::class.java.name, next.component!!.className)
        // The shop id travels as an int extra; 0 would mean it was missing.
        assertEquals(402, next.getIntExtra("shopId", 0))
        // the resting restaurant's page still lists its foods
        val shop = Robolectric.buildActivity(FoodShopActivity::class.java, next).setup().get()
        waitUntil("the restaurant") { shop.findViewById<TextView>(R.id.tvName).text.toString() == "轻食沙拉" }
        // Two foods are listed even though the shop is resting.
        assertEquals(2, shop.findViewById<RecyclerView>(R.id.rvFoods).adapter!!.itemCount)
        stopBackend(server)
    }
}
