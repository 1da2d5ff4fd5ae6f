/*
 * Checks order checkout against the local test backend and the Room cart. Each test puts goods in
 * the cart, then launches GoodsOrderActivity from a MallIndexActivity host with matching order
 * details. The launch first previews the order and then starts the confirmation screen from a
 * recorded intent. The first test submits a valid order and checks the price, the created order
 * and the emptied cart item. The second checks that a goods the backend no longer sells is dropped
 * from the cart.
 */
package cn.welverex.lzm.ec.ui


import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.widget.ChooseAddress
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.OrderDetail
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsOrderActivityTest {

    /**
     * skuId is derived as goodsId * 10 + 1, so goods 1001 gives sku 10011, the sku the cart entry
     * was given; shop 301 is fixed.
     */
    private fun detail(goodsId: Int, num: Int) = OrderDetail().apply { this.goodsId = goodsId; skuId = goodsId * 10 + 1; goodsNum = num; shopId = 301 }

    @Test
    fun submittingCreatesTheOrderEmptiesThoseCartItemsAndOpensTheOrderToPay() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        // Two pieces of goods 1001 go into the cart under shop 301, so the order has something to
        // clear.
        ShopCartItemDb.addShoppingCart(GoodsInfo().apply { shopId = 301; goodsId = 1001; skuId = 10011; shopType = 2; stock = 50 }, 2, "云里汇优选")
        val app = RuntimeEnvironment.getApplication()

        // the cart's checkout: preview first, then the confirmation screen
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        GoodsOrderActivity.lunch(host, arrayListOf(detail(1001, 2)))
        // Peeking waits for the confirmation intent without consuming it, so the next line can
        // still take it.
        waitUntil("the preview") { shadowOf(app).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name }
        val order = Robolectric.buildActivity(GoodsOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // 2 x 159 less the shop's 10-yuan coupon, postage-free over 99
        assertEquals("308", order.findViewById<TextView>(R.id.tvPayPrice).text.toString().filter { it.isDigit() || it == '.' }.removeSuffix(".00"))

        // the address chosen on the address screen
        order.findViewById<ChooseAddress>(R.id.viewAddress).bind(AddressInfo("A座1001", "张三", "13800000000"))
        order.findViewById<TextView>(R.id.tvPay).tapAsUser()
        waitUntil("the order detail") { shadowOf(app).peekNextStartedActivity()?.component?.className == OrderDetailActivity::class.java.name }
        val next = shadowOf(app).nextStartedActivity
        // isLunchPay set to true and the new order's id 7001 are passed on to OrderDetailActivity.
        assertTrue(next.getBooleanExtra("isLunchPay", false))
        assertEquals(7001, next.getIntExtra("orderId", 0))
        // The backend stores amounts in cents: 308 yuan is 30800 on the last order it created.
        assertEquals(30800, server.data("/ec/v2/transaction/orders/all").asJsonArray.last().asJsonObject.get("payAmount").asInt)
        // Submitting removes the ordered item from the local cart.
        assertNull(ShopCartItemDb.getFoodShopCartItem(301, 1001))
        stopBackend(server)
    }

    @Test
    fun aGoodsNoLongerSoldIsDroppedFromTheCartOnCheckout() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        // Goods 1999 with sku 19991 is in the cart only; the backend no longer sells it.
        ShopCartItemDb.addShoppingCart(GoodsInfo().apply { shopId = 301; goodsId = 1999; skuId = 19991; shopType = 2; stock = 5 }, 1, "云里汇优选")
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        GoodsOrderActivity.lunch(host, arrayListOf(detail(1999, 1)))
        // Nothing is submitted here: the preview alone is expected to remove the item.
        waitUntil("the invalid item dropped") { ShopCartItemDb.getFoodShopCartItem(301, 1999) == null }
        stopBackend(server)
    }
}
