/*
 * Opens the redeem screen through the router with the extras the goods detail passes, then places
 * two kinds of order. A points-only item, with sale price 0, goes through the exchange button and
 * shows the success panel with the address; the stub deducts the points and stores the order. An
 * item with a sale price goes through the pay button: the screen finishes and the order detail
 * opens, waiting for payment.
 */
package cn.welverex.lzm.member.ui.mall

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.ec.ui.OrderDetailActivity
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsExchangeActivityTest {

    /** Opens the redeem screen with the extras the goods detail passes after a good preview. */
    private fun redeem(goodsId: Int, goodsName: String, goodsType: Int, pointsPrice: Int, salePrice: Int, num: Int = 1): GoodsExchangeActivity {
        ARouterUtil.getARouter().build("/member/GoodsExchangeActivity")
            .withInt("goodsType", goodsType)
            .withString("bannerImg", "https://img.example/member/goods$goodsId.png")
            .withString("goodsName", goodsName)
            .withInt("pointsPrice", pointsPrice)
            .withInt("addressType", 1)
            .withInt("goodsId", goodsId)
            .withInt("stock", 10)
            .withInt("salePrice", salePrice)
            .withInt("num", num)
            .navigation(RuntimeEnvironment.getApplication())
        return next(GoodsExchangeActivity::class.java)
    }

    @Test
    fun aPointsOnlyOrderShipsToTheSavedAddress() {
        val server = startBackend()
        // three picked in the goods detail's spec dialog
        val screen = redeem(101, "园区定制水杯", 11, 300, 0, 3)
        val exchange = screen.findViewById<TextView>(R.id.tvExchange)
        // The exchange button becomes enabled once the saved address has loaded, so its state is
        // what the test waits on.
        waitUntil("the saved address") { exchange.isEnabled }
        assertEquals("张三  13800000000", screen.findViewById<TextView>(R.id.tvReceiverNamePhone).text.toString())
        assertEquals("x 3", screen.findViewById<TextView>(R.id.tvStock).text.toString())
        exchange.performClick()
        waitUntil("the order") { screen.findViewById<View>(R.id.llExchangeSuccess).visibility == View.VISIBLE }
        assertEquals("A栋15层1501", screen.findViewById<TextView>(R.id.tvAddress2).text.toString())
        // Three items at 300 points cost 900, so the stub's balance afterwards is 2360 - 900 =
        // 1460.
        assertEquals(1460, server.data("/business/v1/ops/membership/info").asJsonObject["points"].asInt)
        // The new order is the last entry in the stub's order list.
        val order = server.data("/business/v1/ops/mall/orders").asJsonObject.getAsJsonArray("list").last().asJsonObject
        assertEquals(3, order["goodsNum"].asInt)
        stopBackend(server)
    }

    @Test
    fun aPaidOrderIsPlacedThroughTheMallAndOpensItsDetail() {
        val server = startBackend()
        val screen = redeem(103, "蓝牙耳机", 11, 2000, 4900)
        val pay = screen.findViewById<TextView>(R.id.tvPay)
        waitUntil("the saved address") { pay.isEnabled }
        pay.performClick()
        waitUntil("the order") { screen.isFinishing }
        // The paid order is posted to the v2 mall orders endpoint rather than exchanged for
        // points.
        assertTrue(server.log.contains("POST /business/v2/ops/mall/orders"))
        // The intent is only peeked, so next() below can still take it. It must carry type
        // integral and isLunchPay set to true.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
        assertEquals("integral", intent.getStringExtra("type"))
        assertTrue(intent.getBooleanExtra("isLunchPay", false))
        val detail = next(OrderDetailActivity::class.java)
        waitUntil("the order waiting for payment") { detail.findViewById<TextView>(R.id.tvOrderNo).text.toString() == "JF20267003" }
        stopBackend(server)
    }
}
