/*
 * Tests the order detail screen against the stub backend, with one order per test. waitingOrder
 * replaces the stub's order list with a single order 3010 in status 1 and chooses whether it is
 * paid now and whether the courier has set a fee. openOrder opens that order by id through the
 * router and waits for its status view. serverStatus reads back the status stored on the stub, so
 * each test checks both what the screen shows and what the action changed on the server.
 */
package cn.welverex.lzm.express.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.express.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ExpressOrderActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** One order waiting for pickup; [fee] is the courier's verified fee, if any. */
    private fun waitingOrder(payNow: Boolean, fee: Int?) {
        // payStatus is 1 exactly when a fee is given, and payAmount is left out of the JSON when
        // fee is null. Amounts are in cents, so a fee of 1800 is shown as 18.00.
        server.put("/business/v1/express/orders", """{"list": [{"orderId": 3010, "orderTime": 1765850400000,
            "status": 1, "payStatus": ${if (fee == null) 0 else 1}, "isPayNow": $payNow, ${if (fee == null) "" else "\"payAmount\": $fee,"}
            "expressCompanyCode": "SF", "expressCompanyName": "顺丰速运", "expressOrderSn": "",
            "senderName": "张伟", "senderContact": "13800000000", "senderAddress": "云里汇园区A座1203",
            "receiverName": "李娜", "receiverContact": "13912345678", "receiverAddress": "上海市 浦东新区 世纪大道100号",
            "itemType": "文件", "remark": "", "anticipatedPrice": 2300, "payTime": 0, "actions": []}]}""")
    }

    private fun openOrder(): ExpressOrderActivity {
        ARouterUtil.aRouter.build("/express/ExpressOrderActivity").withInt("orderId", 3010).navigation()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val order = Robolectric.buildActivity(ExpressOrderActivity::class.java, started).setup().get()
        // The status view is looked up until it is present, which marks the loaded order as shown.
        waitUntil("the order") { order.findViewById<TextView>(R.id.tvStatus) != null }
        return order
    }

    private fun status(order: ExpressOrderActivity) = order.findViewById<TextView>(R.id.tvStatus).text.toString()

    /**
     * Reads the status of the first order in the stub's stored list, which is the only order
     * waitingOrder puts there.
     */
    private fun serverStatus() =
        server.data("/business/v1/express/orders").asJsonObject.getAsJsonArray("list")[0].asJsonObject["status"].asInt

    @Test
    fun aWaitingOrderIsCancelledAfterTheQuestion() {
        waitingOrder(payNow = true, fee = null)
        val order = openOrder()
        assertEquals("待取件", status(order))
        assertEquals("快递员正在赶往路上，预计2小时内到达", order.findViewById<TextView>(R.id.tvStatusDesc).text.toString())
        assertEquals(View.GONE, order.findViewById<View>(R.id.btnConfirm).visibility)

        order.findViewById<View>(R.id.btnCancel).performClick()
        waitUntil("the question") { ShadowAlertDialog.getLatestAlertDialog() != null }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("the cancelled order") { status(order) == "已取消" }
        assertEquals(4, serverStatus())
    }

    @Test
    fun aCompanyAccountOrderIsConfirmedOnceTheCourierSetTheFee() {
        // When the order is not paid now and fee is 1800, the button confirms sending instead of
        // paying, and confirming moves the order to status 2.
        waitingOrder(payNow = false, fee = 1800)
        val order = openOrder()
        val confirm = order.findViewById<TextView>(R.id.btnConfirm)
        assertEquals("确认寄件", confirm.text.toString())
        assertEquals("运费：18.00元", order.findViewById<TextView>(R.id.tvCost).text.toString())

        confirm.performClick()

        waitUntil("the sent order") { status(order) == "已发出" }
        assertEquals(2, serverStatus())
        assertEquals("企业月结", order.findViewById<TextView>(R.id.tv_express_pay_type).text.toString())
    }

    @Test
    fun payingNowGoesThroughAlipayAndAnUnpaidOrderStaysPayable() {
        waitingOrder(payNow = true, fee = 2300)
        val order = openOrder()
        val pay = order.findViewById<TextView>(R.id.btnConfirm)
        assertEquals("支付订单", pay.text.toString())

        pay.performClick()

        // The wait is up to 20 seconds because the button stays disabled while the prepay request
        // and the payment attempt run. No payment completes under test, so the button comes back
        // as 支付订单 and the order stays in status 1.
        waitUntil("the payment answer", 20_000) { pay.isEnabled }
        assertTrue(server.log.contains("POST /business/v1/express/orders/3010/prepay"))
        assertEquals("支付订单", pay.text.toString())
        assertEquals(1, serverStatus())
    }

    @Test
    fun theSupportLineIsDialled() {
        waitingOrder(payNow = true, fee = null)
        val order = openOrder()
        order.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick()
        val dial = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL opens the dialler with the number filled in; it does not place the call.
        assertEquals("tel:13000000002", dial.dataString)
    }
}
