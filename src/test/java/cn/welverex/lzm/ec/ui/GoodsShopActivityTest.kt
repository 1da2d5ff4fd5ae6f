/*
 * Checks the regular shop page for shop 301 against the local test backend: the shop name, the
 * notice text, the single coupon and the goods list. The intent is built directly with the shopId
 * extra instead of going through a launcher, and the activity is created from it.
 */
package cn.welverex.lzm.ec.ui

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.weidge.ShopTicketContainerView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoodsShopActivityTest {

    @Test
    fun theShopPageShowsItsHeaderNoticeCouponsAndGoods() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // The shop id is an int extra named shopId, the same extra FoodShopsActivityTest reads
        // from a started intent.
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsShopActivity::class.java).putExtra("shopId", 301)
        val shop = Robolectric.buildActivity(GoodsShopActivity::class.java, intent).setup().get()
        // The name shows once the shop data has arrived; the safe calls cover the text not being
        // there yet.
        waitUntil("the shop page") { shop.findViewById<TextView>(R.id.tvName)?.text?.toString() == "云里汇优选" }
        assertEquals("店铺公告: 全场满99元包邮", shop.findViewById<TextView>(R.id.tvNotice).text.toString())
        // The coupons load on their own, so the single ticket view is awaited before it is read.
        waitUntil("the shop's coupon") { shop.findViewById<ShopTicketContainerView>(R.id.containerTicket).childCount == 1 }
        // a 满减 coupon shows the amount it takes off, in yuan
        assertEquals("10", shop.findViewById<ShopTicketContainerView>(R.id.containerTicket).getChildAt(0).findViewById<TextView>(R.id.tvDiscount).text.toString())
        // Five goods, matching the count shown on the goods detail's shop view.
        assertEquals(5, shop.findViewById<RecyclerView>(R.id.rvGoods).adapter!!.itemCount)
        stopBackend(server)
    }
}
