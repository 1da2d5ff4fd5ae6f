/*
 * Seeds the backend so that order 6002 carries a refund at status 1, backed by a refund record
 * whose middle progress node is current. It then opens the order detail with the flag false,
 * unlike the new-order launch. For that order the detail hides the refund and confirm buttons. Its
 * refund-schedule button opens RefundProgressActivity, whose status, reason and description come
 * from the seeded record.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import com.google.gson.JsonParser

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefundProgressActivityTest {

    @Test
    fun theOrderDetailOpensItsRefundUnderReview() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // order 6002 with a refund request under review
        server.data("/ec/v2/transaction/orders/all").asJsonArray.first { it.asJsonObject.get("orderId").asInt == 6002 }
            .asJsonObject.add("refund", JsonParser.parseString("""{"refundId":86002,"refundStatus":1}"""))
        server.put("/ec/v1/transaction/refunds/86002", """{"refundStatus":1,"customerReason":"不想要了","customerRemark":"拍错了","imageUrl":"",
            "nodes":[{"nodeName":"提交申请","isCurrentNode":0},{"nodeName":"商家审核","isCurrentNode":1},{"nodeName":"退款完成","isCurrentNode":0}]}""")
        val app = RuntimeEnvironment.getApplication()
        OrderDetailActivity.lunch(app, 6002, false, "order")
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the order") { detail.findViewById<TextView>(R.id.tvOrderNo).text.toString() == "EC2026121706002" }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnRefund).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.btnConfirm).visibility)

        detail.findViewById<View>(R.id.btnRefundSchedule).performClick()
        val progress = Robolectric.buildActivity(RefundProgressActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // An empty status means the refund record has not been shown yet.
        waitUntil("the refund") { progress.findViewById<TextView>(R.id.tvStatus).text.isNotEmpty() }
        assertEquals("商家审核中", progress.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertEquals("不想要了", progress.findViewById<TextView>(R.id.tvRefundCauseValue).text.toString())
        assertEquals("拍错了", progress.findViewById<TextView>(R.id.tvDescribe).text.toString())
        // The seeded record holds no refusal, so the refusal reason block stays out of the layout.
        assertEquals(View.GONE, progress.findViewById<View>(R.id.containerRefuseReason).visibility)
        stopBackend(server)
    }
}
