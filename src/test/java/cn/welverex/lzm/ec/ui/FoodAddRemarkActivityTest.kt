/*
 * Follows a remark from the order confirmation screen to the remark editor and back. The cart and
 * the remark history are prepared in ShopCartItemDb, and GoodsOrderActivity is started from a
 * MallIndexActivity host. The remark screen is built from the intent that the order screen started
 * for a result. The editor's result is handed back with receiveResult, and the test then checks
 * the order's remark text and the saved history.
 */
package cn.welverex.lzm.ec.ui

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.OrderDetail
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
class FoodAddRemarkActivityTest {

    @Test
    fun theRemarkIsCutAt100CharactersReturnedToTheOrderAndTheLast5AreOffered() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        ShopCartItemDb.clear()
        // Puts one cart item in shop 301 with the same goods and sku ids that the order below is
        // opened with.
        ShopCartItemDb.addShoppingCart(GoodsInfo().apply { shopId = 301; goodsId = 1001; skuId = 10011; shopType = 2; stock = 50 }, 1, "云里汇优选")
        // five remarks from earlier orders, oldest first
        for (i in 1..5) {
            ShopCartItemDb.saveFoodRemarkEntity("备注$i")
            Thread.sleep(5) // remarks are ordered by the wall-clock time they were saved at
        }
        val app = RuntimeEnvironment.getApplication()
        val host = Robolectric.buildActivity(MallIndexActivity::class.java).setup().get()
        GoodsOrderActivity.lunch(host, arrayListOf(OrderDetail().apply { goodsId = 1001; skuId = 10011; goodsNum = 1; shopId = 301 }))
        waitUntil("the preview") { shadowOf(app).peekNextStartedActivity()?.component?.className == GoodsOrderActivity::class.java.name }
        val order = Robolectric.buildActivity(GoodsOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        order.findViewById<android.view.View>(R.id.llRemark).performClick()
        // The recorded request is reused below, so the result reaches the order screen as the
        // answer to this request.
        val asked = shadowOf(order).nextStartedActivityForResult
        val remark = Robolectric.buildActivity(FoodAddRemarkActivity::class.java, asked.intent).setup().get()
        // All five stored remarks are offered before the new one is added.
        assertEquals(5, remark.findViewById<RecyclerView>(R.id.rvData).adapter!!.itemCount)

        val note = remark.findViewById<EditText>(R.id.etNote)
        // 不要辣 is 3 characters, so 40 repeats make 120, and the field keeps the first 100.
        note.setText("不要辣".repeat(40))
        assertEquals(100, note.text.length)
        // The counter shows the kept length over the 100-character limit.
        assertEquals("100/100", remark.findViewById<TextView>(R.id.tvNum).text.toString())
        // The top bar's right text confirms the remark; the editor must then hold RESULT_OK.
        remark.findViewById<TextView>(CommonR.id.top_bar_right_text).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(remark).resultCode)
        // Robolectric does not pass results between activities built separately, so the result is
        // handed to the order screen by hand.
        shadowOf(order).receiveResult(asked.intent, shadowOf(remark).resultCode, shadowOf(remark).resultIntent)
        assertEquals(note.text.toString(), order.findViewById<TextView>(R.id.tvRemark).text.toString())

        // the new remark is kept first and the oldest is dropped
        assertEquals(listOf(note.text.toString(), "备注5", "备注4", "备注3", "备注2"), ShopCartItemDb.queryFoodRemarkEntity()!!.map { it.note })
        stopBackend(server)
    }
}
