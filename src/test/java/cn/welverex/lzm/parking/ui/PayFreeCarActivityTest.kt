/*
 * Drives the temporary-car fee screen from a fee looked up on the backend to a paid record. The
 * first test orders with the WeChat choice. It checks that the screen neither finishes nor starts
 * anything while the order is only placed. It then feeds WXPayEntryActivity a successful response
 * and reads the record screen that follows. The second test rewrites the fee data to a zero amount
 * and checks that the pay button starts disabled.
 */
package cn.welverex.lzm.parking.ui

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber
import cn.welverex.lzm.parking.bean.PaymentInfo
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.parking.open
import cn.welverex.stub.server.BackendServer
import cn.welverex.yunlihui.wxapi.WXPayEntryActivity

import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PayFreeCarActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The screen as the parking home opens it: the fee looked up and the plate kept. */
    private fun feeScreen(): PayFreeCarActivity {
        // Parses the same JSON the backend serves for the fee lookup, so the screen starts with
        // the PaymentInfo the backend holds, next to a CarPlateNumber under "plate".
        val info = Gson().fromJson(server.data("/business/v1/park/carOrders/paymentInfo"), PaymentInfo::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), PayFreeCarActivity::class.java)
            .putExtra("paymentInfo", info)
            .putExtra("plate", CarPlateNumber(null, null, "粤B12345", 1L))
        return Robolectric.buildActivity(PayFreeCarActivity::class.java, intent).setup().get()
    }

    @Test
    fun theFeeIsOrderedStaysUnpaidAndShowsItsRecordOnceWeChatReportsItPaid() {
        val screen = feeScreen()
        assertEquals("粤B12345", screen.findViewById<TextView>(R.id.tvCarPlate).text.toString())
        assertEquals("2026-12-17 08:30:00", screen.findViewById<TextView>(R.id.tvInTime).text.toString())
        val pay = screen.findViewById<View>(R.id.btFreeCar)
        assertTrue(pay.isEnabled)

        // Tapping pay opens the payment-method dialog from the common module, and the button is
        // disabled as soon as that dialog is up.
        pay.performClick()
        val methods = ShadowDialog.getLatestDialog().findViewById<ListView>(CommonR.id.lvPaymentMethods)
        assertFalse(pay.isEnabled)
        methods.performItemClick(methods.adapter.getView(1, null, methods), 1, 1) // 微信支付
        waitUntil("the order") { server.log.contains("POST /business/v2/park/carOrders") }
        // The payment answer counts as shown once the latest dialog is visible and no longer holds
        // the method list, that is, another dialog has replaced the picker.
        waitUntil("the payment answer") { ShadowDialog.getLatestDialog()?.isShowing == true && ShadowDialog.getLatestDialog().findViewById<ListView>(CommonR.id.lvPaymentMethods) == null }

        // Placing the order alone must leave the screen open and start nothing; only the WeChat
        // response below completes the payment.
        assertFalse(screen.isFinishing)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // the answer the WeChat app would send, set to paid here (the stand-in never pays)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
            .onResp(PayResp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        // A successful onResp both finishes the fee screen and starts the record screen, which
        // shows the plate, the paid amount and the temporary-car payment type.
        val record = open(PayDetailActivity::class.java)
        assertTrue(screen.isFinishing)
        assertEquals("粤B12345", record.findViewById<TextView>(R.id.tvCarPlate).text.toString())
        assertEquals("15.00", record.findViewById<TextView>(R.id.tvRealPay).text.toString())
        assertEquals("临时车缴费", record.findViewById<TextView>(R.id.tvPayType).text.toString())
    }

    @Test
    fun nothingToPayKeepsThePayButtonOff() {
        // server.put replaces the data served for that path; with payAmount 0 the screen keeps its
        // pay button disabled from the start.
        server.put("/business/v1/park/carOrders/paymentInfo",
            """{"thirdOrderNo":"TP1","inTime":"2026-12-17 08:30:00","outTime":"2026-12-17 08:40:00","payAmount":0,"elapsedTime":10,"delayTime":15}""")
        assertFalse(feeScreen().findViewById<View>(R.id.btFreeCar).isEnabled)
    }
}
