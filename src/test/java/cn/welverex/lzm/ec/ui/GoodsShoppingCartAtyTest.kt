package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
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
class GoodsShoppingCartAtyTest {

    private fun goods(id: Int) = GoodsInfo().apply { shopId = 301; goodsId = id; skuId = id * 10 + 1; shopType = 2; stock = 50 }

    @Test
    fun theCartGroupsTheLocalItemsByShopSumsTheSelectionAndChecksOut() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        ShopCartItemDb.addShoppingCart(goods(1001), 2, "云里汇优选")
        ShopCartItemDb.addShoppingCart(goods(1002), 1, "云里汇优选")

        val app = RuntimeEnvironment.getApplication()
        GoodsShoppingCartAty.lunch(app)
        val cart = Robolectric.buildActivity(GoodsShoppingCartAty::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // refreshed from the server: 2 x 159 + 1 x 49, over the shop's 99 free-shipping amount
        waitUntil("the shop selected") { cart.findViewById<TextView>(R.id.tvPay)?.text?.toString() == "去结算(3)" }
        assertEquals(1, cart.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)
        // the sums in the bottom bar (the rows have views of the same ids)
        val bar = cart.findViewById<TextView>(R.id.tvPay).parent as View
        assertEquals("367", bar.findViewById<TextView>(R.id.tvPrice).text.toString())
        assertEquals("免运费", bar.findViewById<TextView>(R.id.tvSales).text.toString().trim().substringAfterLast(" "))

        cart.findViewById<TextView>(R.id.tvPay).performClick()
        waitUntil("the order confirmation") {
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name
        }
        stopBackend(server)
    }
}
