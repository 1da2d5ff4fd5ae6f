/*
 * Follows a new order on the order detail screen from payment to cancellation. Launching with the
 * flag true makes the payment dialog appear without any tap, so the test picks the second payment
 * method. It waits for the pre-pay request and the alert that answers it, then checks the order is
 * still unpaid. It then cancels through a confirmation alert and waits for the cancelled status,
 * after which the pay button is gone.
 */
package cn.welverex.lzm.ec.ui

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderDetailActivityTest {

    @Test
    fun aNewOrderOpensToPayStaysUnpaidThroughTheStandInAndCanBeCancelled() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // as the order confirmation opens it after placing the order
        OrderDetailActivity.lunch(app, 6001, true, "order")
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the order") { detail.findViewById<TextView>(R.id.tvOrderNo).text.toString() == "EC2026121706001" }
        assertEquals("张三", detail.findViewById<TextView>(R.id.tvReceiverName).text.toString())
        assertEquals("需付款： ¥159", detail.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llTimeCount).visibility)

        // the pay dialog opens by itself: WeChat, pre-pay, then the SDK stand-in leaves it unpaid
        val methods = ShadowDialog.getLatestDialog().findViewById<ListView>(CommonR.id.lvPaymentMethods)
        // getView builds the row for position 1, and passing position and id 1 selects the second
        // method in the dialog's list.
        methods.performItemClick(methods.adapter.getView(1, null, methods), 1, 1) // 微信支付
        waitUntil("the pre-pay") { server.log.contains("POST /ec/v1/transaction/orders/6001/prepay") }
        waitUntil("the WeChat stand-in's answer") {
            // The alert must be showing and its message must mention 微信; the null check covers the
            // time before any alert has appeared.
            ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message.toString().contains("微信") } == true
        }
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // After the alert is dismissed the status still reads as awaiting payment, since no
        // payment completed.
        assertEquals("待付款", detail.findViewById<TextView>(R.id.tvOrderStatus).text.toString())

        // the buttons' bar below the order's content
        assertApart(detail.findViewById(R.id.tvOrderStatus), detail.findViewById(R.id.llButtons))
        detail.findViewById<View>(R.id.btnCancel).tapAsUser()
        // Idling the main looper runs what the cancel tap queued, so the confirmation alert exists
        // before the next line asks for the latest one.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the cancelled order") { detail.findViewById<TextView>(R.id.tvOrderStatus).text.toString() == "已取消" }
        // Once the order is cancelled the pay button is removed from the layout, not just hidden,
        // so GONE is expected.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnPay).visibility)
        stopBackend(server)
    }
}
