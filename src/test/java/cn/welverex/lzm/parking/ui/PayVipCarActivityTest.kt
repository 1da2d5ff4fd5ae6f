/*
 * Walks a monthly-card renewal from the rule screen through PaySubmitCardActivity to the
 * PayDetailActivity record. The first test serves two rules, and the first costs nothing.
 * Submitting then goes straight to the record with no payment step, and the new order shows up
 * last in the backend's order list. The second test keeps the three rules the backend serves and
 * pays with the WeChat choice; only a successful WXPayEntryActivity response finishes both
 * screens. Both tests build the rule screen from the same card info and plate extras.
 */
package cn.welverex.lzm.parking.ui

import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.ListView

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardRule
import cn.welverex.lzm.parking.bean.ParkingPayHistory
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import cn.welverex.yunlihui.wxapi.WXPayEntryActivity

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp


import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayVipCarActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aRenewalWithTheChosenRuleIsRecordedAndClosesTheRuleScreen() {
        // the company pays this month's card: nothing to pay here
        server.put("/business/v1/park/cardRules",
            """{"cardRules":[{"ruleId":9,"ruleName":"企业补贴1个月","ruleMoney":0,"monthNum":1,"endTime":1769875199000},
                             {"ruleId":1,"ruleName":"1个月","ruleMoney":30000,"monthNum":1,"endTime":1769875199000}]}""")
        // The card being renewed reaches the rule screen as the "cardInfo" extra, with the plate
        // as a plain string.
        val info = ParkingCardInfo().apply {
            cardId = 301; carPlate = "粤B12345"; startTime = "2025-12-01 00:00:00"; endTime = "2026-12-31 23:59:59"; endDate = 1798732799000
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PayVipCarActivity::class.java)
            .putExtra("cardInfo", info).putExtra("plate", "粤B12345")
        val rules = Robolectric.buildActivity(PayVipCarActivity::class.java, intent).setup().get()
        // The rule grid fills from the backend asynchronously; two entries mean the replaced rule
        // list has arrived.
        waitUntil("the rules") { rules.findViewById<GridView>(R.id.gvRules).adapter?.count == 2 }

        // No rule is tapped, so the rule passed on is the one selected by default: the zero-cost
        // first entry, as the next assertion shows.
        rules.findViewById<View>(R.id.payVipCar).performClick()
        val submit = open(PaySubmitCardActivity::class.java)
        assertEquals("企业补贴1个月", (submit.intent.getSerializableExtra("parkRule") as ParkingCardRule).ruleName)

        // The test chooses no payment method here, yet the record screen opens, because nothing is
        // owed for this rule.
        submit.findViewById<View>(R.id.btnPay).performClick()
        val detail = open(PayDetailActivity::class.java)
        val record = detail.intent.getSerializableExtra("history") as ParkingPayHistory
        assertEquals("粤B12345", record.carPlate)
        assertEquals(1, record.monthNum)
        assertTrue(rules.isFinishing) // "paySuccess"
        assertTrue(submit.isFinishing)
        // The record's order number must equal that of the last order in the backend's order list,
        // which ties the screen to the stored renewal.
        assertEquals(record.orderSn, server.data("/business/v1/park/carOrders").asJsonObject["list"].asJsonArray.last().asJsonObject["orderSn"].asString)
    }

    @Test
    fun aRenewalPaidThroughWeChatShowsItsRecordAndClosesTheRuleScreen() {
        val info = ParkingCardInfo().apply {
            cardId = 301; carPlate = "粤B12345"; startTime = "2025-12-01 00:00:00"; endTime = "2026-12-31 23:59:59"; endDate = 1798732799000
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PayVipCarActivity::class.java)
            .putExtra("cardInfo", info).putExtra("plate", "粤B12345")
        val rules = Robolectric.buildActivity(PayVipCarActivity::class.java, intent).setup().get()
        // Without a replaced rule list, the grid shows the three rules the backend serves.
        waitUntil("the rules") { rules.findViewById<GridView>(R.id.gvRules).adapter?.count == 3 }

        rules.findViewById<View>(R.id.payVipCar).performClick()
        val submit = open(PaySubmitCardActivity::class.java)
        submit.findViewById<View>(R.id.btnPay).performClick()
        val methods = ShadowDialog.getLatestDialog().findViewById<ListView>(cn.welverex.lzm.common.R.id.lvPaymentMethods)
        methods.performItemClick(methods.adapter.getView(1, null, methods), 1, 1) // 微信支付
        waitUntil("the payment answer") { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<ListView>(cn.welverex.lzm.common.R.id.lvPaymentMethods) == null }
        assertTrue(!rules.isFinishing && !submit.isFinishing) // unpaid

        // the answer the WeChat app would send, set to paid here (the stand-in never pays)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        // The record is read from the intent extra, not from the screen, so payAmount is checked
        // as the raw integer it carries, 30000 here.
        val record = open(PayDetailActivity::class.java).intent.getSerializableExtra("history") as ParkingPayHistory
        assertEquals(30000, record.payAmount)
        assertEquals(1, record.monthNum)
        assertTrue(rules.isFinishing) // "paySuccess"
        assertTrue(submit.isFinishing)
    }
}
